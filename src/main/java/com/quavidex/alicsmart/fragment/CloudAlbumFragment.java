/*
 * Lists the albums of one category, fetched ten per page and appended as the user pulls up from
 * the end of the list. The category id and name come from the arguments in onCreate; onCreateView
 * builds the list, shows the loading views and asks HotAlbums for page 1, handing it mHandler.
 * Results come back only as messages on mHandler: a success appends the page, records the page
 * number and total count and reveals the list, while a failure reveals it and shows a toast.
 * Tapping a row opens XmlyTrackActivity for that album.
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
import com.quavidex.alicsmart.adapter.CloudAlbumsAdapter;
import com.quavidex.alicsmart.bean.CloudAlbumsEntity;
import com.quavidex.alicsmart.cloudhttp.HotAlbums;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/***
 * cloud music category fragment.*/
public class CloudAlbumFragment extends Fragment {

    private final static String TAG = "CloudAlbumFragment";
    /**
     * Only a message code used to end the pull animation; it is not a count.
     */
    private final static int REFRESH_COMPLETED = 100;
    /**
     * Page size sent with every request and used in the paging check in onRefresh.
     */
    private final static int PAGER_NUM = 10;

    private String mTagName;
    private int mCategoryId;
    /**
     * mCurAlbumPager and mAlbumNumTotal are set only from a success message, so both stay 0 until
     * the first page arrives.
     */
    private int mCurAlbumPager;
    private int mAlbumNumTotal;
    private Activity activity;
    private PullToRefreshListView mListViewAlbums;
    private CloudAlbumsAdapter mAlbumsAdapter;
    /**
     * Every loaded album in load order; a tapped row's id is used as an index into this list.
     */
    private List<CloudAlbumsEntity> mCategoryAlbumsList = new ArrayList<CloudAlbumsEntity>();

    private View mLoading;
    private View mLoadingHint;

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the fragment, and every list update below runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20051: // category album request failed
                    log("MSG_GET_CATEGORY_ALBUM_FAIL");
                    setLoadingShown(false);
                    // A failed pull ends too, so the list can be pulled again.
                    mListViewAlbums.onRefreshComplete();
                    showNetworkErrorToast();
                    break;
                case 20050: // category album request succeeded
                    log("MSG_GET_CATEGORY_ALBUM_SUCC");
                    Bundle bundle = msg.getData();
                    mCurAlbumPager = bundle.getInt("pager");
                    mAlbumNumTotal = bundle.getInt("count");
                    ArrayList<CloudAlbumsEntity> albumsList = (ArrayList<CloudAlbumsEntity>) bundle.getSerializable("album");
                    // The page is both appended to the fragment's own list and handed to the
                    // adapter's refresh.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate...");
        // Without arguments, mTagName stays null and mCategoryId 0, and those values are still
        // sent with each request.
        Bundle argument = getArguments();
        if (argument != null) {
            mTagName = argument.getString("name");
            mCategoryId = argument.getInt("id");
            log("onCreate..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
        }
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
        mAlbumsAdapter = new CloudAlbumsAdapter(activity, mCategoryAlbumsList);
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
                // example, with 25 albums and page 2 loaded, index 3 gives 30 <= 35 and page 3 is
                // fetched; after page 3, index 4 gives 40 <= 35, so the pull just ends. Before any
                // success both values are 0, so index 1 gives 10 <= 10.
                if ((index * PAGER_NUM) <= (mAlbumNumTotal + PAGER_NUM)) {
                    getMoreData(index);
                } else {
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });
        // The list stays hidden behind the loading views until the first success or failure
        // message arrives.
        setLoadingShown(true);
    }

    private void getMoreData(int index) {
        try {
            HotAlbums hotalbums = new HotAlbums(activity, this.mHandler);
            hotalbums.getHotAlbumsByTag(mCategoryId, mTagName, index, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Clearing first keeps a recreated view from holding albums from the previous load
        // alongside the new page 1.
        mCategoryAlbumsList.clear();
        try {
            HotAlbums hotalbums = new HotAlbums(activity, this.mHandler);
            hotalbums.getHotAlbumsByTag(mCategoryId, mTagName, 1, PAGER_NUM);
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
        Log.e(TAG, msg);
    }

}
