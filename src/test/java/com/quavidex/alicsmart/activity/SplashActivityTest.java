/*
 * Checks the launch path. The activity declared as launcher is found through the package manager
 * and built with a launcher intent. The test then steps the main looper to time its hand-off to
 * the login screen and checks that the login fields are shown.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.quavidex.alicsmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenLoginScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is resolved rather than named, so the test follows whatever the
        // manifest declares; get(0) takes the first match.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // Back is ignored during the splash, so the activity keeps running.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // At 1.4 s nothing has started, and 0.2 s later the login screen has, so the hand-off
        // fires between 1.4 and 1.6 s.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Every sign-in field and button listed must be visible.
        for (int id : new int[]{R.id.edt_user, R.id.edt_pwd, R.id.tv_done, R.id.tv_regist, R.id.tv_forget, R.id.iv_taobao}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
