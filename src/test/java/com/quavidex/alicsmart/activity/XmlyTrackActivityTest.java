/*
 * Drives the album track screen under Robolectric, starting it with an intent that carries the
 * album id, track count, title and cover address. The tests check four things: pulling pages in
 * tracks 20 at a time until all 45 are shown, jumping to a page through the picker, the playing
 * marker following the shared MediaManager player, and the error path for an unknown album. The
 * helpers build the screen, and `waitFor` polls while advancing the main looper, because page
 * loads and pull endings reach the list through posted messages. Screens are always torn down
 * through the controller so the lifecycle runs in order.
 */
package com.quavidex.alicsmart.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.weidge.GridScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class XmlyTrackActivityTest {

    /**
     * Base shared by the cover address sent in the intent and the track addresses the player is
     * expected to load; track 3 of album 1007 is this prefix plus "track1007_3.mp3".
     */
    private static final String FILES = "http://3rd.ximalaya.com/files/";

    /**
     * The album id travels under the "track_id" key and `count` is the total the header shows. The
     * controller is returned unstarted so a test can drive the lifecycle itself, for example to
     * leave and come back.
     */
    private static ActivityController<XmlyTrackActivity> controller(int albumId, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyTrackActivity.class)
                .putExtra("count", count).putExtra("track_id", albumId).putExtra("title", "夏日")
                .putExtra("url", FILES + "album" + albumId + ".jpg");
        return Robolectric.buildActivity(XmlyTrackActivity.class, intent);
    }

    /**
     * `setup()` runs create, start and resume, so the first page request is already under way when
     * this returns.
     */
    private static XmlyTrackActivity start(int albumId, int count) {
        return controller(albumId, count).setup().get();
    }

    /**
     * Each poll first advances the main looper by one second, so callbacks posted by a finished
     * load run before the condition is read. Without that, the list count would never change and
     * the wait would only time out.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestUtil.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return condition.call();
        });
        // lets the delayed end of a pull run too
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The view found under `id` must be a TextView, or the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * `row` is a child index among the laid-out rows, not an adapter position. The row counts as
     * marked only when its playing icon is VISIBLE, not INVISIBLE or GONE.
     */
    private static boolean marked(ListView rows, int row) {
        return rows.getChildAt(row).findViewById(R.id.img_playing).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tracksPageByPullUntilTheEndAndThePickerLoadsAChosenPage() throws Exception {
        // With 45 tracks and 20 per page, the list is expected to grow 20 → 40 → 45.
        XmlyTrackActivity activity = start(1007, 45);
        assertEquals("共45集", ((TextView) activity.findViewById(R.id.tv_trackcount)).getText().toString());
        PullToRefreshListView list = activity.findViewById(R.id.list_track);
        ListView rows = list.getRefreshableView();
        waitFor("first page", () -> rows.getCount() == 20);
        assertEquals("夏日 第1集", text(rows.getChildAt(0), R.id.tv_title));
        assertEquals("主播7", text(rows.getChildAt(0), R.id.tv_author));
        list.setRefreshing();
        waitFor("second page", () -> rows.getCount() == 40);
        list.setRefreshing();
        waitFor("last page", () -> rows.getCount() == 45);
        // A pull after the last page must add nothing, so the test idles two seconds instead of
        // waiting for a count and then checks it is still 45.
        list.setRefreshing();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(45, rows.getCount());

        activity.findViewById(R.id.tv_select).performClick();
        GridScrollView picker = activity.findViewById(R.id.gview_tag);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_track_select).getVisibility());
        // 45 tracks in groups of 20 give three picker entries: 1-20, 21-40 and 41-45.
        assertEquals(3, picker.getAdapter().getCount());
        assertEquals("41-45", text(picker.getAdapter().getView(2, null, picker), R.id.tv_title));
        shadowOf(picker).performItemClick(2);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_track_select).getVisibility());
        // Picking a page replaces the list rather than appending to it, so only tracks 41 to 45
        // remain.
        waitFor("chosen page", () -> rows.getCount() == 5);
        assertEquals("夏日 第41集", text(rows.getChildAt(0), R.id.tv_title));

        activity.findViewById(R.id.lay_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTrackAndPlayAllPlayOnThePhoneAndTheMarkerFollowsThePlayer() throws Exception {
        // The controller is kept so `playerOpensAndUserComesBack` can pause and resume the same
        // screen.
        ActivityController<XmlyTrackActivity> screen = controller(1007, 45).setup();
        ListView rows = ((PullToRefreshListView) screen.get().findViewById(R.id.list_track)).getRefreshableView();
        waitFor("tracks", () -> rows.getCount() == 20);

        // Position 2 is expected to be the third track, whose file ends "track1007_3.mp3".
        shadowOf(rows).performItemClick(2);
        playerOpensAndUserComesBack(screen);
        assertEquals(FILES + "track1007_3.mp3", MediaManager.getInstance().getCurMusicUrl());
        assertTrue(MediaManager.getInstance().isPlaying());
        assertTrue(marked(rows, 2));
        assertFalse(marked(rows, 0));

        // Play all starts from the first track, so the marker moves from row 2 to row 0.
        screen.get().findViewById(R.id.layout_playall).performClick();
        playerOpensAndUserComesBack(screen);
        assertEquals(FILES + "track1007_1.mp3", MediaManager.getInstance().getCurMusicUrl());
        assertTrue(MediaManager.getInstance().isPlaying());
        assertTrue(marked(rows, 0));
        assertFalse(marked(rows, 2));

        // the player moves on by itself (next, or the end of a track)
        MediaManager.getInstance().playNext();
        // No user action happens here; the marker moves from row 0 to row 1 only because the
        // player advanced.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(marked(rows, 1));
        assertFalse(marked(rows, 0));
    }

    /**
     * Expects the tap to have started PlayerActivity, then replays leaving and returning (pause,
     * stop, restart, start, resume). Whatever the screen refreshes on coming back therefore runs
     * before the marker is checked.
     */
    private static void playerOpensAndUserComesBack(ActivityController<XmlyTrackActivity> screen) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent player = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void leavingJustAfterAPageArrivesDropsItsUpdate() throws Exception {
        ActivityController<XmlyTrackActivity> screen = controller(1007, 45).setup();
        // Holds the screen's own private list by reflection, so the wait sees a page arrive before
        // any adapter refresh.
        List<?> tracks = ReflectionHelpers.getField(screen.get(), "mTracksList");
        TestUtil.waitFor("a page", () -> !tracks.isEmpty());
        // Destroys the screen right after data lands. The idle that follows lets the pending list
        // update run, and the test passes only if that update does not fail against the destroyed
        // screen.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void anUnknownAlbumShowsTheNetworkError() throws Exception {
        // Album 9999 is one the test expects the server not to know, so loading fails.
        XmlyTrackActivity activity = start(9999, 30);
        TestUtil.waitFor("error", () -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog must have been shown at some point, or `getLatestDialog` returns null here; it
        // is expected to be closed once the error arrives.
        assertFalse(dialog.isShowing());
        assertEquals(0, ((PullToRefreshListView) activity.findViewById(R.id.list_track)).getRefreshableView().getCount());
    }
}
