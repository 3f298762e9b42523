/*
 * Holds a list screen that can hide its list behind a loading indicator and hint. refresh only
 * stores the tag name, onAttach keeps the activity, and setLoadingShown swaps visibility between
 * the list and the loading views. Item clicks reach the click listener, which forwards the row id
 * as a position.
 */
package com.quavidex.alicsmart.adapter;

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

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.alicsmart.R;

/**
 * Fragment that inflates the cloud search layout; its view fields are set in onCreateView.
 */
public class CloudAlbumSearchFragment extends Fragment {

    private static final String TAG = CloudAlbumSearchFragment.class.getSimpleName();
    private static final int PAGER_NUM = 20;

    private Activity activity;
    private ListView mListViewAlbums;
    private String mTagName;
    private View mLoadingHint;
    private View mLoading;


    /**
     * Only stores the argument. It neither reloads nor touches the views, so it may be called
     * before onCreateView.
     */
    public void refresh(String args) {
        log("refresh tag  :" + args);
        mTagName = args;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int status = msg.what;
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView ... mTagName:" + mTagName);

        // A fresh view is inflated on every call, not yet attached because attachToRoot is false,
        // and the three view fields are reassigned from it each time.
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_cloud_search, container, false);
            // The list field holds the ListView inside the pull-to-refresh widget, so visibility
            // changes in setLoadingShown apply to that inner list rather than to the wrapper.
            mListViewAlbums = ((PullToRefreshListView) view.findViewById(R.id.listview_album)).getRefreshableView();
            mLoading = view.findViewById(R.id.progressbar_loading);
            mLoadingHint = view.findViewById(R.id.tv_loadinghint);
        }

        return view;
    }

    @SuppressWarnings("unused")
    private void initVariable() {

    }

    @SuppressWarnings("unused")
    private void initUI() {

    }

    @SuppressWarnings("unused")
    private void loadData() {
        if (mTagName != null && mTagName.isEmpty()) {

        }

    }

    /**
     * Ending a load shows the list and hides both loading views.
     */
    @SuppressWarnings("unused")
    private void updateUI() {
        setLoadingShown(false);
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            log("mItemClickListener  arg2:" + arg2 + "  arg3:" + arg3);

            goToStartTrackActivity((int) arg3);
        }

    };

    @SuppressWarnings("unused")
    private void goToStartTrackActivity(int position) {
        log("goToStartTrackActivity");
        Intent intent = new Intent();
        startActivity(intent);
    }

    /**
     * The loading view and the list are never shown at the same time; needs the view.
     */
    public void setLoadingShown(boolean isShown) {
        if (isShown) {
            mListViewAlbums.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoadingHint.setVisibility(View.VISIBLE);
        } else {
            mListViewAlbums.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoadingHint.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    private void showNetworkErrorToast() {

    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
