/*
 * Checks KMusicActivity, which labels each karaoke app open or download according to
 * CSmartApplication's installed-apps list. Tapping an installed app launches it, and tapping any
 * other opens its app_url entry. An ACTION_UPDATE_INFO broadcast makes the screen rebuild its
 * labels after the phone's apps change.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.widget.TextView;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.host.AppsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KMusicActivityTest {

    @Test
    public void installedAppsOpenOthersOpenTheirDownloadPage() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // the karaoke apps and the smart-home app on the phone are collected
        TestUtil.waitFor("installed apps", () -> CSmartApplication.getInstance().getListInstall().size() == 3);
        // The tv_category_audiobook tile on the main screen opens KMusicActivity, and the recorded
        // intent is then built into that activity.
        main.findViewById(R.id.tv_category_audiobook).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        KMusicActivity kmusic = Robolectric.buildActivity(KMusicActivity.class, it).setup().get();
        String open = kmusic.getString(R.string.K_music_open), download = kmusic.getString(R.string.K_music_download);
        assertEquals(open, text(kmusic, R.id.tv_quan));
        assertEquals(download, text(kmusic, R.id.tv_chang));
        assertEquals(download, text(kmusic, R.id.tv_mai));
        assertEquals(open, text(kmusic, R.id.tv_kugou));

        kmusic.findViewById(R.id.tv_quan).performClick();
        Intent launch = shadowOf(kmusic).getNextStartedActivity();
        assertEquals(AppsHost.launcher("com.tencent.karaoke"), launch.getComponent().getClassName());
        // Idling between taps lets each click's work finish before the next tap.
        ShadowLooper.idleMainLooper();
        kmusic.findViewById(R.id.tv_chang).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(kmusic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Index 1 of app_url belongs to the tv_chang app.
        assertEquals(kmusic.getResources().getStringArray(R.array.app_url)[1], page.getDataString());

        // 酷狗 is removed from the phone: the labels follow the new list
        AppsHost.uninstall(kmusic.getApplication(), "com.kugou.android");
        kmusic.sendBroadcast(new Intent(Constants.ACTION_UPDATE_INFO));
        // The labels refresh asynchronously, so the test waits instead of checking at once.
        TestUtil.waitFor("label", () -> download.equals(text(kmusic, R.id.tv_kugou)));

        kmusic.findViewById(R.id.tv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(kmusic.isFinishing());
    }

    /**
     * Reads the text of a view by its id.
     */
    private static String text(KMusicActivity kmusic, int id) {
        return ((TextView) kmusic.findViewById(id)).getText().toString();
    }
}
