/*
 * Drives the search screen through Robolectric. Each test builds the activity, types a keyword,
 * taps the done button, and reads the track and album result lists from the two pager tabs. Result
 * lists fill asynchronously, so checks go through waitFor, which idles the main looper a second at
 * a time until a condition holds. The tests cover paging by pull, recovery after a failed pull,
 * playing a track, opening an album, empty results, recreation, the cancel button and the stored
 * keyword history. noHistory wipes that history before each test.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.SqlUtil;
import com.quavidex.alicsmart.weidge.GridScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Kept so a test can recreate the same activity; activity must then be reassigned from the
     * instance it returns.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void noHistory() {
        // Stored keywords outlive an activity instance, and the history test counts exact entries,
        // so they are wiped before each test.
        SqlUtil.deleteHistory(RuntimeEnvironment.getApplication());
    }

    private void start() {
        // setup() takes the activity through to resumed, so its views can be looked up straight
        // after.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
    }

    /** Types a keyword into the box (after tapping it) and taps "done". */
    private void search(String keyword) {
        EditText box = activity.findViewById(R.id.search_src_text);
        box.requestFocus();
        box.setText(keyword);
        TextView done = activity.findViewById(R.id.tv_cancle);
        // The button shows its done label while the box holds text; with an empty box the same
        // button reads cancel.
        assertEquals("完成", done.getText().toString());
        done.performClick();
    }

    /** The result list of a tab: 0 tracks, 1 albums. */
    private PullToRefreshListView results(int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager_content);
        // The page fragment is looked up under a tag made of the pager's id and the tab's title,
        // so this relies on the adapter adding its fragments under that tag. A fragment that has
        // not attached yet is not found here, which is why callers idle the looper first.
        String tag = pager.getId() + ":" + pager.getAdapter().getPageTitle(tab);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listview_album);
    }

    private GridScrollView history() {
        return activity.findViewById(R.id.gview_tag);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestUtil.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return condition.call();
        });
        // lets the delayed end of a pull run too
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aKeywordSearchesTracksAndAlbumsWithPaging() throws Exception {
        start();
        search("日");
        // Searching swaps the history panel for the result pager.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tag_history).getVisibility());
        // A short idle lets the pager attach its tab fragments before results() looks them up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PullToRefreshListView tracks = results(0), albums = results(1);
        // 75 tracks and 11 albums carry the keyword
        waitFor("results", () -> tracks.getRefreshableView().getCount() == 20 && albums.getRefreshableView().getCount() == 10);
        assertEquals("每日小说 第1集", text(tracks.getRefreshableView().getChildAt(0), R.id.tv_title));
        assertEquals("每日小说", text(tracks.getRefreshableView().getChildAt(0), R.id.tv_author));
        // a pull that fails on the network ends, so the next pull loads the page
        TestUtil.contentDown();
        tracks.setRefreshing();
        // shownToastCount counts every toast shown in this test, so the album failure below waits
        // for 2, not 1.
        waitFor("failed track pull", () -> ShadowToast.shownToastCount() == 1);
        tracks.setRefreshing();
        // The second track page brings the list to 40 of the 75 rows.
        waitFor("more tracks", () -> tracks.getRefreshableView().getCount() == 40);
        TestUtil.contentDown();
        albums.setRefreshing();
        waitFor("failed album pull", () -> ShadowToast.shownToastCount() == 2);
        albums.setRefreshing();
        // The second album page holds only the eleventh album: 10 + 1 = 11.
        waitFor("more albums", () -> albums.getRefreshableView().getCount() == 11);
        albums.setRefreshing();
        // With all 11 albums loaded, a further pull must not add rows; a fixed idle is used
        // because there is no change to wait for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(11, albums.getRefreshableView().getCount());

        // Position 21 lies past the first 20 rows, so the tapped track comes from the page added
        // by the second pull. The tap starts playback and opens the player screen.
        shadowOf(tracks.getRefreshableView()).performItemClick(21);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("http://3rd.ximalaya.com/files/track1007_16.mp3", MediaManager.getInstance().getCurMusicUrl());
        assertTrue(MediaManager.getInstance().isPlaying());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(albums.getRefreshableView()).performItemClick(10);
        // The album tap starts the track list screen with the album's values as extras.
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(XmlyTrackActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1055, album.getIntExtra("track_id", 0));
        assertEquals(3, album.getIntExtra("count", 0));
        assertEquals("每日早新闻", album.getStringExtra("title"));
    }

    @Test
    public void aTrackWithNoAlbumIsListedAndPlays() throws Exception {
        start();
        // This keyword matches two tracks, one of them without an album, and tapping it must still
        // play.
        search("单曲");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView tracks = results(0).getRefreshableView();
        waitFor("results", () -> tracks.getCount() == 2);
        shadowOf(tracks).performItemClick(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("http://3rd.ximalaya.com/files/track1056_2.mp3", MediaManager.getInstance().getCurMusicUrl());
    }

    @Test
    public void aKeywordWithNoMatchShowsEmptyListsAndAnEmptyBoxCancels() throws Exception {
        start();
        search("zzz");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PullToRefreshListView tracks = results(0), albums = results(1);
        // With no matches there is no row count to wait on, so the test waits until both lists are
        // shown.
        waitFor("replies", () -> tracks.getVisibility() == View.VISIBLE && albums.getVisibility() == View.VISIBLE);
        assertEquals(0, tracks.getRefreshableView().getCount());
        assertEquals(0, albums.getRefreshableView().getCount());
        // An empty reply is not treated as an error, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        // recreated, the screen searches in the lists it shows
        activity = controller.recreate().get();
        // recreate() returns a new instance, and the helpers read views through activity, which is
        // why it was reassigned before searching again.
        search("日");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PullToRefreshListView shown = results(0);
        // 20 rows again: the recreated screen's own first track page.
        waitFor("results", () -> shown.getRefreshableView().getCount() == 20);

        // with an empty box the button cancels
        ((EditText) activity.findViewById(R.id.search_src_text)).setText("");
        // Clearing the box flips the button label from done to cancel; a tap then finishes the
        // screen instead of searching.
        TextView cancel = activity.findViewById(R.id.tv_cancle);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyIsKeptOnceEachUsedByATapAndCleared() throws Exception {
        start();
        // Three searches with one repeat. Each keyword is kept once, newest first, so 日 moves back
        // to the front, giving [日, 夏日].
        search("日");
        search("夏日");
        search("日");
        // Focusing the box brings the history panel back.
        activity.findViewById(R.id.search_src_text).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tag_history).getVisibility());
        assertEquals(2, history().getAdapter().getCount());
        // getView with no recycled view builds each row whether or not it is laid out.
        assertEquals("日", text(history().getAdapter().getView(0, null, history()), R.id.tv_title));
        assertEquals("夏日", text(history().getAdapter().getView(1, null, history()), R.id.tv_title));
        // A new activity below reads the history back, which shows it is stored rather than held
        // by this instance.
        activity.finish();

        start();
        assertEquals(2, history().getAdapter().getCount());
        // Tapping an entry fills the box and runs that search straight away, without the done
        // button.
        shadowOf(history()).performItemClick(1);
        assertEquals("夏日", ((EditText) activity.findViewById(R.id.search_src_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager_content).getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView tracks = results(0).getRefreshableView();
        waitFor("tracks of the keyword", () -> tracks.getCount() == 20);
        // The first row's title carries the tapped keyword, so the search used it.
        assertEquals("夏日 第1集", text(tracks.getChildAt(0), R.id.tv_title));

        activity.findViewById(R.id.search_src_text).requestFocus();
        // The clear button is enabled only while entries exist.
        TextView clean = activity.findViewById(R.id.tv_clean);
        assertTrue(clean.isEnabled());
        clean.performClick();
        assertEquals(0, history().getAdapter().getCount());
        assertFalse(clean.isEnabled());
        activity.finish();
        // A restart shows that the clearing was stored too.
        start();
        assertEquals(0, history().getAdapter().getCount());
    }
}
