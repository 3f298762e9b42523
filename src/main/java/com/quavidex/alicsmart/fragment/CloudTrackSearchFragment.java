/*
 * Searches cloud tracks for a tag and shows them in a list that loads further pages when pulled up
 * from the bottom; tapping a track plays it through the shared MediaManager. Either refresh(tag)
 * or view creation calls loadData, which asks TrackSearch for page 1, and the pull listener asks
 * for later pages. Replies arrive as messages on mHandler. The handler appends each page to
 * mTracksList, passes the page to the adapter and rebuilds mMusicList from all tracks so far. The
 * tag, the last page number and the total count are fields shared by the pull listener and the
 * handler.
 */
package com.quavidex.alicsmart.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.CloudTracksSearchAdapter;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.bean.TrackEntity;
import com.quavidex.alicsmart.cloudhttp.TrackSearch;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.ToastUI;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class CloudTrackSearchFragment extends Fragment {

	private static final String TAG = CloudTrackSearchFragment.class.getSimpleName();
	private Activity activity;
	/**
	 * Ends the pull-to-refresh animation. It is always sent with a 100 ms delay.
	 */
	private static final int REFRESH_COMPLETED = 100;
	
	/**
	 * Sent by showDialog with a delay of TIME_DELAY (30 s), so the progress dialog closes itself
	 * if nothing dismisses it sooner.
	 */
	private static final int MSG_CLOSE_DIALOG = 10000;
	
	private View mLoading;
	private View mLoadingHint;
	
	/**
	 * Each request asks for this many tracks, and page n covers tracks (n-1)*20+1 to n*20.
	 */
	private static final int PAGER_NUM = 20;

	private ProgressDialog mProgressDialog;
	private static final int TIME_DELAY = 30 * 1000;
	private static final int TIME_LOAD_DATA_DELAY = 1 * 1000;
	
	/**
	 * Holds the tracks of every page loaded for the current tag. Only loadData clears it; each
	 * successful reply appends to it.
	 */
	private ArrayList<TrackEntity> mTracksList =new ArrayList<TrackEntity>();
	private PullToRefreshListView mListViewTracks;
	private CloudTracksSearchAdapter mTracksAdapter;
	private String mTagName;

	/**
	 * Taken from the latest successful reply. The pull listener reads it to decide whether another
	 * page exists.
	 */
	private int mTrackNumTotal;
	private int mCurTrackPager;

	private int mIndex = 0;
	private PlaylistReceiver receiver;
	private ArrayList<TrackEntity> mTracksSongList =new ArrayList<TrackEntity>();
	/**
	 * Rebuilt from mTracksList after each successful reply, one entry per track in the same order.
	 * The click listener indexes into it and hands it to MediaManager.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private boolean isMore = false;
	private View view;

	/**
	 * Before the view exists the adapter is null, so only the tag is stored and onCreateView does
	 * the loading. After that it asks for page 1 at once and empties the adapter.
	 */
	public void refresh(String tag){
		log("refresh tag  :"+tag);
		this.mTagName = tag;
		if(mTracksAdapter != null){
			loadData();
			mTracksAdapter.cleanList();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		log("onAttach ... ");
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView ... mTagName:"+mTagName);
		View layout = null;
		if(layout == null)
		{
		    layout = inflater.inflate(R.layout.fragment_cloud_search, container, false);
				
			mListViewTracks = (PullToRefreshListView)layout.findViewById(R.id.listview_album);
			mLoading=layout.findViewById(R.id.progressbar_loading);
			mLoadingHint=layout.findViewById(R.id.tv_loadinghint);
		}
		view = layout.findViewById(R.id.layout_album);
		
		// initUI creates the adapter that the reply handler feeds, so it has to run before
		// loadData.
		initUI(layout);
		loadData();
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
	private void initUI(View layout) {
		mTracksAdapter = new CloudTracksSearchAdapter(activity, mHandler);
		mListViewTracks.setAdapter(mTracksAdapter);
		mListViewTracks.setClickable(true);
		mListViewTracks.setOnItemClickListener(mItemClickListener);
		mListViewTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        switch (scrollState) {
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mTracksAdapter.reset();
		            break;

		       default:
		            break;
		        }
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem,
		            int visibleItemCount, int totalItemCount) {
		    }
		});
		// Only pulling up at the end of the list triggers onRefresh, which loads the next page.
		mListViewTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListViewTracks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurAlbumPager:" + mCurTrackPager);
				int index = mCurTrackPager + 1;
				log("onRefresh = mCurAlbumPager:" + mCurTrackPager +"  index:"+index);
				// Example with a total of 45: after page 2, index 3 gives 60 ≤ 65 and page 3 is
				// requested; after page 3, index 4 gives 80 > 65, so only the pull is ended. With
				// nothing loaded yet (page 0, total 0), index 1 gives 20 ≤ 20 and page 1 is
				// fetched.
				if (index * PAGER_NUM > (mTrackNumTotal + PAGER_NUM)) {
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				} else {
					getMoreData(index);
				}
			}
		});
		setLoadingShown(false);
	}
  
	/**
	 * Appends rather than resets: mTracksList is not cleared here, so the handler adds the new
	 * page after the existing tracks. Without a tag it does nothing.
	 */
	private void getMoreData(int index) {
		if(mTagName == null || mTagName.isEmpty()){
			return;
		}
		TrackSearch trackSearch = new TrackSearch(activity,mHandler);
		try {
			trackSearch.getTrackSearch(mTagName,index, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a fresh search: it shows the loading views, drops the accumulated tracks and asks for
	 * page 1. Without a tag it returns before changing anything.
	 */
	private void loadData() {
		if(mTagName == null || mTagName.isEmpty()){
			return;
		}
		setLoadingShown(true);
		mTracksList.clear();
		TrackSearch trackSearch = new TrackSearch(activity,mHandler);
		try {
			log("tracks loadDate");
			trackSearch.getTrackSearch(mTagName,1, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	private void getSongListenFileBySongId(int songId) {
	}
	
	/**
	 * Always walks all of mTracksList, not just the newest page, so positions in mMusicList keep
	 * matching the accumulated track order across pages.
	 */
	private void getMusicData() {
		log("getMusicData mTracksSongList size:"+ mTracksSongList.size());
		mMusicList.clear();
		for(int i = 0; i< mTracksList.size();i++){
			TrackEntity track = mTracksList.get(i);
			String cloudUrl = track.getPlay_url_64();
			String title = track.getTitle();
			String artist = track.getNickname();
			// A track with no numeric album id belongs to no album: -1.
			long albumId = -1L;
			try {
				albumId = Long.parseLong(track.getAlbum_id());
			} catch (NumberFormatException e) {
			}
			// The track duration is scaled by 1000, for example 215.5 becomes 215500.
			int duration = (int)(track.getDuration()*1000.0);
			String albumUrl = track.getCover_url_large();
			mMusicList.add(new MusicInfo(-1L,albumId,title,cloudUrl,duration,null,artist,albumUrl,null));
		}
	}
	
	private void updateUI() {
		setLoadingShown(false);
		getMusicData();

		mTracksAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Plays the tapped track, or toggles pause on it if it is already the current track. Taps are
	 * ignored while the application reports an animation.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item id, not the position, is the index into mMusicList.
			int pos = (int)id;
			if (!CSmartApplication.getInstance().isAnimation()) {
				if (TextUtils.isEmpty(mMusicList.get(pos).getUrl())) {
					ToastUI.showShort(R.string.no_music_url);

				}else{
					// Stops the current Alink music and clears the cloud-music flag before the
					// list is handed to MediaManager.
					AlinkUtils.destroyMusic(true);
					CSmartApplication.getInstance().setCloudMusic(false);
					MusicInfo musicInfo = mMusicList.get(pos);
					// Read before setMusicList and setMusicIndex change the player state, so the
					// comparison tells whether the tapped track is the one already loaded.
					String oldMusicUrl = MediaManager.getInstance().getCurMusicUrl();
					MediaManager.getInstance().setMusicList(mMusicList);
					String newMusicUrl = musicInfo.getUrl();
					MediaManager.getInstance().setMusicIndex(pos);
					if (newMusicUrl.equals(oldMusicUrl)) {
						if(MediaManager.getInstance().isPlaying()){
							MediaManager.getInstance().pauseMusic();
						}else{
							MediaManager.getInstance().startMusic();
						}
					}else{
						showLoadDataToast();
						MediaManager.getInstance().playMusic();
					}
					// Sent after every tap on a track that has a URL, whether it toggled or
					// started playback.
					getActivity().sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
				}
			}
		}
	};
	/**
	 * Receives TrackSearch replies (20060 success, 20061 failure), the delayed messages this
	 * fragment sends itself, and redraw requests. The adapter also holds this handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();

			switch (msg.what) {
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				dismissDialog();
				break;
			case REFRESH_COMPLETED:
				mListViewTracks.onRefreshComplete();
				break;
			// The bundle carries the page number under "pager", the total under "count" and the
			// page's tracks under "track". Only the new page goes to the adapter, but mTracksList
			// keeps every page.
			case 20060: // track search succeeded
				log("MSG_GET_CATEGORY_TRACK_SUCC");
				mCurTrackPager = bundle.getInt("pager");
				mTrackNumTotal = bundle.getInt("count");
				ArrayList<TrackEntity> trackList = (ArrayList<TrackEntity>) bundle.getSerializable("track");
				mTracksList.addAll(trackList);
				mTracksAdapter.refresh(trackList);
				if (mTracksList != null) {
					log("mHandler..mCurTrackPager:" + mCurTrackPager + " mTrackNumTotal:"
							+ mTrackNumTotal);
					log("mHandler mTracksList sizeof:" + mTracksList.size());
				}
				updateUI();
				// Ends the pull once the list has been updated, for both the first load and later
				// pages.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,100);
				break;
			case 20061: // track search failed
				log("MSG_GET_CATEGORY_TRACK_FAIL");
				setLoadingShown(false);
				// A failed pull ends too, so the list can be pulled again.
				mListViewTracks.onRefreshComplete();
				showNetworkErrorToast();
				break;
			// Redraws the list on request without reloading any data.
			case 10001:
				mTracksAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Opens an indeterminate loading dialog. It also schedules MSG_CLOSE_DIALOG so the dialog
	 * closes after 30 s at the latest.
	 */
	private void showDialog(){		
		mProgressDialog = ProgressDialog.show(activity, "",
				getResources().getString(R.string.cloud_data_loading), true);
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}

	private void dismissDialog(){		
		// The null check and reset mean a second dismiss, such as the delayed close after a manual
		// one, does nothing.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Sets the current loading status of the fragment, showing either the
	 * "loading" animation or the actual list of recommendations.
	 */
	public void setLoadingShown(boolean show) {
		if (show) {
			mListViewTracks.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoadingHint.setVisibility(View.VISIBLE);
		} else {
			mListViewTracks.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLoadingHint.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets the alpha of the whole activity window, from 1.0 for opaque down to 0.0 for invisible.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	private void showNetworkErrorToast() {
		Toast.makeText(activity, activity.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
	
	private void showLoadDataToast() {
		Toast.makeText(activity, activity.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
	}
	
	private void log(String string) {
		// Every message is logged at error level with a "dbg" prefix.
		Log.e(TAG, "dbg" + string);
	}
}
