/*
 * Shows album search results for a keyword, ten per page, appended as the user pulls up from the
 * end of the list. The keyword arrives through refresh rather than through arguments, and requests
 * go to TrackSearch with mHandler, whose success and failure messages update the list just as in
 * CloudAlbumFragment. No request is sent until a non-empty keyword is set, and until then the
 * loading views stay visible. Tapping a result opens XmlyTrackActivity for that album.
 */
package com.quavidex.alicsmart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.activity.XmlyTrackActivity;
import com.quavidex.alicsmart.adapter.CloudAlbumsSearchAdapter;
import com.quavidex.alicsmart.bean.CloudAlbumsEntity;
import com.quavidex.alicsmart.cloudhttp.TrackSearch;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/***
 * cloud music search result fragment.*/
public class CloudAlbumSearchFragment extends Fragment {
    /**
     * Shares its tag with CloudAlbumFragment; log adds a dev-- prefix to each line from this
     * class.
     */
    private final static String TAG = "CloudAlbumFragment";
    private final static int REFRESH_COMPLETED = 100;
    private final static int PAGER_NUM = 10;

    private String mTagName;
    /**
     * Never assigned here, so it stays 0 and appears only in log output.
     */
    private int mCategoryId;
    /**
     * Set only from success messages; a new keyword does not reset them, so a pull made before the
     * new first page arrives counts from the old page number.
     */
    private int mCurAlbumPager;
    private int mAlbumNumTotal;
    private Activity activity;
    private PullToRefreshListView mListViewAlbums;
    private CloudAlbumsSearchAdapter mAlbumsAdapter;
    private List<CloudAlbumsEntity> mCategoryAlbumsList = new ArrayList<>();

    private View mLoading;
    private View mLoadingHint;

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the fragment, and every list update below runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20051: // album search request failed
                    log("MSG_GET_CATEGORY_ALBUM_FAIL");
                    setLoadingShown(false);
                    // A failed pull ends too, so the list can be pulled again.
                    mListViewAlbums.onRefreshComplete();
                    showNetworkErrorToast();
                    break;
                case 20050: // album search request succeeded
                    log("MSG_GET_CATEGORY_ALBUM_SUCC");
                    Bundle bundle = msg.getData();
                    mCurAlbumPager = bundle.getInt("pager");
                    mAlbumNumTotal = bundle.getInt("count");
                    ArrayList<CloudAlbumsEntity> albumsList = (ArrayList<CloudAlbumsEntity>) bundle.getSerializable("album");
                    // albumsList is used without a null check, so a success message must carry an
                    // album list under "album".
                    log("albumsList:" + albumsList.size());
                    mCategoryAlbumsList.addAll(albumsList);
                    mAlbumsAdapter.refresh(albumsList);
                    if (mCategoryAlbumsList != null) {
                        log("mHandler..mCurAlbumPager:" + mCurAlbumPager + " mAlbumNumTotal:" + mAlbumNumTotal);
                        log("mHandler..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
                        log("mHandler mCategoryAlbumsList sizeof:" + mCategoryAlbumsList.size());
                    }
                    updateUI();
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;
                case REFRESH_COMPLETED:
                    mListViewAlbums.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /* reloads the results for a new search keyword */
    public void refresh(String tag) {
        log("refresh tag  :" + tag);
        mTagName = tag;
        if (mAlbumsAdapter != null) {
            loadData();
            // With a null or empty tag, loadData returns early, so the fragment's list keeps its
            // old albums and no request is sent, yet cleanList still runs.
            mAlbumsAdapter.cleanList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate...");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView ... mTagName:" + mTagName);
        View layout = null;
        // layout is always null at this point, so every view creation inflates a fresh layout,
        // rebinds the views and reloads from page 1.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_cloud_album, container, false);
            mListViewAlbums = (PullToRefreshListView) layout.findViewById(R.id.listview_album);
            mLoading = layout.findViewById(R.id.progressbar_loading);
            mLoadingHint = layout.findViewById(R.id.tv_loadinghint);
        }
        initVariable();
        initUI();
        loadData();
        return layout;
    }


    private void initVariable() {

    }

    private void initUI() {
        // The adapter is given mCategoryAlbumsList, the same list the click handler indexes into.
        mAlbumsAdapter = new CloudAlbumsSearchAdapter(activity, mCategoryAlbumsList);
        mListViewAlbums.setAdapter(mAlbumsAdapter);
        mListViewAlbums.setClickable(true);
        mListViewAlbums.setOnItemClickListener(mItemClickListener);
        // Only a pull up from the bottom triggers onRefresh, which loads the next page.
        mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurAlbumPager:" + mCurAlbumPager);
                int index = (mCurAlbumPager) + 1;
                log("onRefresh = mCurAlbumPager:" + mCurAlbumPager + "  index:" + index);
                // Requests the next page while it starts no more than one page past the total. For
                // example, with 12 results and page 1 loaded, index 2 gives 20 <= 22 and page 2 is
                // fetched; then index 3 gives 30 <= 22, so the pull just ends.
                if ((index * PAGER_NUM) <= (mAlbumNumTotal + PAGER_NUM)) {
                    getMoreData(index);
                } else {
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });
        // These stay visible until a response message arrives; with no keyword set, none is
        // requested.
        setLoadingShown(true);
    }

    private void getMoreData(int index) {
        // Built outside the try because only getAlbumSearch can throw JSONException.
        TrackSearch search = new TrackSearch(activity, this.mHandler);
        try {
            search.getAlbumSearch(mTagName, index, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void loadData() {
        // A null or empty keyword sends nothing and leaves the list as it is.
        if ((mTagName == null) || (mTagName.isEmpty())) {
            return;
        }
        mCategoryAlbumsList.clear();
        TrackSearch search = new TrackSearch(activity, this.mHandler);
        try {
            log("loadData() ");
            search.getAlbumSearch(mTagName, 1, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI() {
        setLoadingShown(false);
        mAlbumsAdapter.notifyDataSetChanged();
    }

    private void goToStartTrackActivity(int index) {
        log("goToStartTrackActivity");
        log("albumId:" + mCategoryAlbumsList.get(index).getId());
        log("albumName:" + mCategoryAlbumsList.get(index).getTitle());
        Intent msgIntent = new Intent();
        msgIntent.setClass(activity, XmlyTrackActivity.class);
        // count is the album's track count, track_id carries the album id and url the large cover
        // image.
        msgIntent.putExtra("count", mCategoryAlbumsList.get(index).getTracks_count());
        msgIntent.putExtra("track_id", mCategoryAlbumsList.get(index).getId());
        msgIntent.putExtra("title", mCategoryAlbumsList.get(index).getTitle());
        msgIntent.putExtra("url", mCategoryAlbumsList.get(index).getCover_url_large());
        startActivity(msgIntent);
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            log("mItemClickListener  arg2:" + position + "  arg3:" + id);
            // The row's id, cast to int, is used as the index into mCategoryAlbumsList, not the
            // click position.
            goToStartTrackActivity((int) id);
        }
    };


    /**
     * Public, but it touches views bound in onCreateView, so calling it before the view exists
     * throws a NullPointerException.
     */
    public void setLoadingShown(boolean show) {
        if (show) {
            mListViewAlbums.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoadingHint.setVisibility(View.VISIBLE);
        } else {
            mListViewAlbums.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoadingHint.setVisibility(View.GONE);
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(activity, activity.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG).show();
    }


    private void log(String msg) {
        Log.e(TAG, "dev--" + msg);
    }

}
