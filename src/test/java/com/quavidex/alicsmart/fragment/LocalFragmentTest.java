/*
 * Tests the Local tab: listing songs, tapping a row to play, pause and resume, the highlight of
 * the current row, asking for storage when the list view is rebuilt, the mini player's progress,
 * and leaving out songs without a usable path. `openLocal` and `tapSong` are public because
 * SpeechIntentReceiverTest uses them to reach the same playing state. The expected list holds
 * three songs, with "Autumn Road" first.
 */
package com.quavidex.alicsmart.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.activity.PlayerActivity;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {

    /** Opens Main with the state a phone login leaves (LoginActivity), then its Local tab. */
    public static MainActivity openLocal() {
        SharePreferecnceUtils.setLoginInfo("13800000000:123456");
        SharePreferecnceUtils.setLoginType("bluedio");
        // The method name is used as it stands.
        CustomLoginBusiness.getInstance().setLoginTyoe("login.quavidex");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps a row of the Local list and lets the player prepare. */
    public static void tapSong(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.lv_music);
        // The row must already be laid out; otherwise `findViewByPosition` returns null.
        list.getLayoutManager().findViewByPosition(position).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void localTabListsSongsAndTapPlaysPausesResumes() {
        MainActivity main = openLocal();
        RecyclerView list = main.findViewById(R.id.lv_music);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Autumn Road", text(list, 0, R.id.tv_title));
        assertEquals("Lin Yu", text(list, 0, R.id.tv_artist));
        assertEquals("Morning Light", text(list, 1, R.id.tv_title));

        // The first tap on row 1 plays it and opens PlayerActivity; tapping the same row again
        // toggles pause and then resume.
        tapSong(main, 1);
        assertTrue(MediaManager.getInstance().isPlaying());
        assertEquals("/sdcard/Music/morning_light.mp3", MediaManager.getInstance().getCurMusicUrl());
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapSong(main, 1);
        assertFalse(MediaManager.getInstance().isPlaying());
        tapSong(main, 1);
        assertTrue(MediaManager.getInstance().isPlaying());
        TextView title = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_title);
        // The playing row's title is pink.
        assertEquals(main.getResources().getColor(R.color.color_pink), title.getCurrentTextColor());

        // the player moves on to another album's track at the same index: the row, bound again, is no longer marked
        MediaManager.getInstance().setMusicList(new ArrayList<>(Collections.nCopies(2, new MusicInfo(-1, 1007, "夏日 第2集",
                "http://3rd.ximalaya.com/files/track1007_2.mp3", 120000, null, "主播7", null, null))));
        MediaManager.getInstance().setMusicIndex(1);
        // Binds the existing holder again by hand, since nothing else refreshes the row here.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getLayoutManager().findViewByPosition(1)), 1);
        assertEquals(main.getResources().getColor(R.color.text_deep_black), title.getCurrentTextColor());
    }

    @Test
    public void aRebuiltListAsksForStorageAndListsEachSongOnce() {
        MainActivity main = openLocal();
        LocalFragment local = null;
        // Keeps the last LocalFragment found among the fragments attached to Main.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            local = f instanceof LocalFragment ? (LocalFragment) f : local;
        }
        // the list's view is built again while storage is not granted: the Local tab asks for it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Detaching and attaching rebuilds the fragment's view while storage is denied, so the
        // list starts empty and a permission request is made.
        main.getSupportFragmentManager().beginTransaction().detach(local).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(local).commitNow();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.lv_music)).getAdapter().getItemCount());
        // Granting before answering the request means the reload that the result triggers can read
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Answers the recorded request as if the system returned granted; the list is then
        // expected to hold all three songs.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.lv_music)).getAdapter().getItemCount());
    }

    @Test
    public void miniPlayerShowsTrackAndProgressAndPlaysPauses() {
        MainActivity main = openLocal();
        assertEquals(main.getString(R.string.nosong), ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        tapSong(main, 0);
        // Five seconds of play. With a 200-second track, the bar's maximum is 200 and its progress
        // is 5, so both are in seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Autumn Road", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Lin Yu", ((TextView) main.findViewById(R.id.tv_artist)).getText().toString());
        ProgressBar progress = main.findViewById(R.id.pb_curpos);
        assertEquals(200, progress.getMax());
        assertEquals(5, progress.getProgress());

        main.findViewById(R.id.img_play).performClick();
        // Paused for three seconds, the progress stays at 5; after two more seconds of play it
        // reads 7.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(MediaManager.getInstance().isPlaying());
        assertEquals(5, progress.getProgress());
        main.findViewById(R.id.img_play).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(MediaManager.getInstance().isPlaying());
        assertEquals(7, progress.getProgress());
    }

    @Test
    public void songsWithoutPathOrExtensionAreLeftOut() {
        // One row has a title only; the other has a path with no dot. Both are inserted before
        // `openLocal`, so the scan sees them and must skip both, leaving the count at 3.
        ContentValues noPath = new ContentValues();
        noPath.put(MediaStore.Audio.Media.TITLE, "Before Path");
        ContentValues noExtension = new ContentValues();
        noExtension.put(MediaStore.Audio.Media.TITLE, "Before Dot");
        noExtension.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/before_dot");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noPath);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noExtension);
        MainActivity main = openLocal();
        RecyclerView list = main.findViewById(R.id.lv_music);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Autumn Road", text(list, 0, R.id.tv_title));
    }
}
