/*
 * Checks IntelligentControlActivity's add-device button, which launches the com.aliyun.alink app
 * when the installed-apps list holds it and otherwise shows the install toast. It also checks the
 * products tab, which shows a grid with one cell per recomment_products entry. Starting
 * MainActivity fills that list asynchronously, so each test first waits for the list's size.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.host.AppsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntelligentControlActivityTest {

    @Test
    public void addDeviceOpensTheSmartHomeAppAndProductsTabShowsItsGrid() throws Exception {
        MainActivityTest.startMain();
        // Three apps are found when nothing has been removed.
        TestUtil.waitFor("installed apps", () -> CSmartApplication.getInstance().getListInstall().size() == 3);
        ActivityController<IntelligentControlActivity> controller = Robolectric.buildActivity(IntelligentControlActivity.class).setup();
        IntelligentControlActivity screen = controller.get();
        screen.findViewById(R.id.rl_adddevice).performClick();
        Intent launch = shadowOf(screen).getNextStartedActivity();
        // AppsHost.launcher gives the launcher class that the app is expected to open.
        assertEquals(AppsHost.launcher("com.aliyun.alink"), launch.getComponent().getClassName());

        // The tab layout's first child holds the tab views, and index 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = screen.findViewById(R.id.grid_view);
        assertTrue(grid.isShown());
        assertEquals(screen.getResources().getStringArray(R.array.recomment_products).length, grid.getAdapter().getCount());
        // recreated, the screen takes over its two fragments instead of adding a third
        screen = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());
        // lay_left closes the screen.
        screen.findViewById(R.id.lay_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addDeviceWithoutTheSmartHomeAppAsksToInstallIt() throws Exception {
        // The app is uninstalled before MainActivity starts, so the collected list holds two apps.
        AppsHost.uninstall(RuntimeEnvironment.getApplication(), "com.aliyun.alink");
        MainActivityTest.startMain();
        TestUtil.waitFor("installed apps", () -> CSmartApplication.getInstance().getListInstall().size() == 2);
        IntelligentControlActivity screen = Robolectric.buildActivity(IntelligentControlActivity.class).setup().get();
        screen.findViewById(R.id.rl_adddevice).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.intelligentcontrol_notifytoloadapp), ShadowToast.getTextOfLatestToast());
    }
}
