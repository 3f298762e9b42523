/*
 * Tests the category album screen, started with a category id, a title name and a list of tag
 * names. Albums of the current pager tab load ten per pull, also after a failed pull, and stop
 * once all are loaded. An album tap opens the track screen, the more button opens a tag grid whose
 * index moves the pager, and the right button opens search. Results arrive asynchronously, so
 * waitFor idles the main looper a second per check.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.weidge.GridScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XmlyCategoryAlbumActivityTest {

    private XmlyCategoryAlbumActivity start() {
        // Three tag names go into the list extra, and the grid test expects exactly those three.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmlyCategoryAlbumActivity.class)
                .putExtra("id", 2).putExtra("name", "音乐")
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("流行", "摇滚", "民谣")));
        return Robolectric.buildActivity(XmlyCategoryAlbumActivity.class, intent).setup().get();
    }

    /** The album list of the pager's current tag. */
    private static PullToRefreshListView albums(XmlyCategoryAlbumActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_content);
        // The fragment tag is built from the pager's id and the current tab's title. This relies
        // on the adapter adding fragments under that tag and on the fragment having attached.
        String tag = pager.getId() + ":" + pager.getAdapter().getPageTitle(pager.getCurrentItem());
        View page = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return page.findViewById(R.id.listview_album);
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
    public void hotAlbumsOfATagPageByTenAndAnAlbumOpensItsTracks() throws Exception {
        XmlyCategoryAlbumActivity activity = start();
        assertEquals("音乐", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        PullToRefreshListView list = albums(activity);
        ListView rows = list.getRefreshableView();
        // The first page, loaded without a pull, shows ten albums.
        waitFor("first page", () -> rows.getCount() == 10);
        // a pull that fails on the network ends, so the next pull loads the page
        TestUtil.contentDown();
        list.setRefreshing();
        // The failure shows as one toast. After it the pull has ended, so the next setRefreshing
        // starts a new load.
        waitFor("failed pull", () -> ShadowToast.shownToastCount() == 1);
        list.setRefreshing();
        waitFor("second page", () -> rows.getCount() == 20);
        list.setRefreshing();
        // 25 albums in pages of ten give 10, then 20, then 25 from a five-row third page.
        waitFor("last page", () -> rows.getCount() == 25);
        // 25 albums: a fourth page is not asked for, the pull just ends
        list.setRefreshing();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(25, rows.getCount());
        // A second extra pull checks that the ended state holds on repeat.
        list.setRefreshing();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(25, rows.getCount());

        TextView title = rows.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("夏日", title.getText().toString());
        // Position 0 is the first album, whose values the intent must carry under the extras
        // checked below.
        shadowOf(rows).performItemClick(0);
        Intent tracks = shadowOf(activity).getNextStartedActivity();
        assertEquals(XmlyTrackActivity.class.getName(), tracks.getComponent().getClassName());
        assertEquals(1007, tracks.getIntExtra("track_id", 0));
        assertEquals(45, tracks.getIntExtra("count", 0));
        assertEquals("夏日", tracks.getStringExtra("title"));
        assertEquals("http://3rd.ximalaya.com/files/album1007.jpg", tracks.getStringExtra("url"));
    }

    @Test
    public void tagGridJumpsToATagAndSearchOpens() throws Exception {
        XmlyCategoryAlbumActivity activity = start();
        // The more button swaps the pager for a grid of the tag names from the start intent.
        activity.findViewById(R.id.layout_more).performClick();
        GridScrollView grid = activity.findViewById(R.id.gview_tag);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tag_detail).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping the third tag moves the pager to index 2 and shows it again.
        shadowOf(grid).performItemClick(2);
        ViewPager pager = activity.findViewById(R.id.viewpager_content);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Lets the selected tab's fragment attach before albums() looks it up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView rows = albums(activity).getRefreshableView();
        // That tag has three albums, fewer than a page.
        waitFor("folk albums", () -> rows.getCount() == 3);
        assertEquals("民谣精选", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // The right header button opens search.
        activity.findViewById(R.id.lay_right).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
