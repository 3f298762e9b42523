/*
 * Checks the settings screen for a logged-in user set up in open(). It covers the profile name,
 * version, source, device status and avatar, the log-capture switch, the firmware row and the app
 * update check. Device state and update availability are set through static calls before or during
 * a test. noUpdate resets the update state after each test.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerContent;
import com.quavidex.alicsmart.service.LogObserverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void open() throws Exception {
        // Gson parses this lenient JSON, with unquoted keys and single quotes; the nickname and
        // avatar URL fill the profile row.
        CustomLoginBusiness.getInstance().SetContent(new Gson().fromJson("{userId:'u7',userNick:'小明',token:'t7',"
                + "avatarUrl:'http://server.example:6699/files/avatar.png'}", ServerContent.class));
        // Each test starts with no device, so the status reads none and the tip stays shown until
        // a test connects one.
        CSmartApplication.getInstance().setHasDevice(false, null);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void noUpdate() {
        // Clears the newer version set by the update check test so it cannot reach other tests.
        BDAutoUpdateSDK.setUpdate(null, 0);
    }

    @Test
    public void showsProfileVersionAndDeviceState() throws Exception {
        assertEquals("小明", text(R.id.tv_ali_name));
        assertEquals("V1.0", text(R.id.tv_version));
        assertEquals(settings.getString(R.string.source_default), text(R.id.tv_source));
        assertEquals(settings.getString(R.string.ble_none), text(R.id.tv_status));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ble_tip).getVisibility());
        ImageView avatar = settings.findViewById(R.id.img_ali_cover);
        // The avatar loads asynchronously through Glide, so the test polls until the image view
        // holds a loaded bitmap drawable.
        TestUtil.waitFor("avatar", () -> avatar.getDrawable() instanceof GlideBitmapDrawable);

        CSmartApplication.getInstance().setHasDevice(true, "AiTalk");
        // The device change reaches the views through the main looper, so it is idled before they
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.ble_connected), text(R.id.tv_status));
        assertEquals(View.GONE, settings.findViewById(R.id.ble_tip).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lay_firmware).getVisibility());
    }

    @Test
    public void logSwitchStartsAndStopsLogCapture() {
        View sync = settings.findViewById(R.id.sv_sync);
        sync.performClick();
        // The service start is looked for on the application's shadow, where it is recorded.
        Intent started = shadowOf(CSmartApplication.getInstance()).getNextStartedService();
        assertEquals(LogObserverService.class.getName(), started.getComponent().getClassName());
        // Idling between the clicks lets the first toggle settle before the second one.
        ShadowLooper.idleMainLooper();
        sync.performClick();
        Intent stopped = shadowOf(CSmartApplication.getInstance()).getNextStoppedService();
        assertEquals(LogObserverService.class.getName(), stopped.getComponent().getClassName());
        // Switching off also clears the application's capture flag.
        assertFalse(CSmartApplication.getInstance().isCatchLog());
    }

    @Test
    public void firmwareRowAndUpdateCheck() {
        settings.findViewById(R.id.lay_firmware).performClick();
        ShadowLooper.idleMainLooper();
        // The firmware answer is shown as a dialog fragment whose text says the firmware is the
        // latest.
        DialogFragment toast = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(settings.getString(R.string.toast_lastest_firmware),
                ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString());

        // no newer version: only a toast
        settings.findViewById(R.id.lay_update).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.tip_isnew), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // With a newer version and a size reported, the same click opens the update dialog screen
        // instead of a toast.
        BDAutoUpdateSDK.setUpdate("2.0", 1024 * 1024);
        settings.findViewById(R.id.lay_update).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UpdateDialogActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text of a TextView on the settings screen.
     */
    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
