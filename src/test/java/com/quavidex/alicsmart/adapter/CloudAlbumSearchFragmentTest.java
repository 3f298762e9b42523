/*
 * Hosts CloudAlbumSearchFragment in a bare FragmentActivity and checks that `setLoadingShown`
 * toggles between the album list and the loading hint, so exactly one of the two is visible in
 * each state.
 */
package com.quavidex.alicsmart.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.alicsmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumSearchFragmentTest {

    @Test
    public void loadingToggleSwapsTheListAndTheLoadingHint() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudAlbumSearchFragment fragment = new CloudAlbumSearchFragment();
        // `commitNow` attaches the fragment synchronously, so its views can be found on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Visibility is read on the inner refreshable ListView, not on the pull-to-refresh
        // wrapper.
        View list = ((PullToRefreshListView) activity.findViewById(R.id.listview_album)).getRefreshableView();
        View hint = activity.findViewById(R.id.tv_loadinghint);
        fragment.setLoadingShown(true);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, hint.getVisibility());
        fragment.setLoadingShown(false);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
    }
}
