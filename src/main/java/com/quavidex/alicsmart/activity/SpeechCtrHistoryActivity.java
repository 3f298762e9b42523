/*
 * Shows the speech remote-control history in a pull-to-refresh list, newest first, reading it from
 * the database in pages of ten by id. onCreate reads the stored total from preferences and loads
 * the top page. Each pull loads the next lower id range until id 1 is reached; after that, pulling
 * only shows a toast. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * puts entries recorded while the screen is open at the top of the list and counts them for the
 * scroll position.
 */
package com.quavidex.alicsmart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.SpeechCtrHistoryAdapter;
import com.quavidex.alicsmart.bean.SpeechCtrHistoryEntity;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.SqlUtilSpeechCtrHistory;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class SpeechCtrHistoryActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private SpeechCtrHistoryAdapter myAdapter;
	private ArrayList<SpeechCtrHistoryEntity> arrayList_speechCtr = new ArrayList<>();
	/**
	 * Read once in onCreate; every page range is worked out from this total, so entries added
	 * later do not change it.
	 */
	private int allSpeechCtr = 0;
	private static final int requestOne_limit = 10;
	/**
	 * Number of pulls so far; the range for pull n starts at allSpeechCtr - n * 10.
	 */
	private int startIndex = 0;
	private CSmartSpeechCtrHistoryReceiver mReceiver;
	private String TAG = MainActivity.class.getSimpleName();
	private boolean isBottom = false;// 是否滑到底部标志
	/**
	 * Reset to zero on every pull, so it counts only the entries broadcast since the last pull.
	 */
	private int speechCtrHistotyCount = 0;// 语音遥控历史条数统计
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();

		// 读取语音遥控历史总条数
		allSpeechCtr = SharePreferecnceUtils.getSpeechCtrHistoryAllCount();
		Log.e(TAG,"allSpeechCtr=" + allSpeechCtr + "----speechCtrHistotyCount=" + speechCtrHistotyCount);
		// With a total of 0 nothing is loaded and the list stays empty.
		if (allSpeechCtr != 0) {
			// 语音遥控历史条数大于请求条数
			if (allSpeechCtr > requestOne_limit) {
				// 按降序获取最近的请求条数记录
				ArrayList<SpeechCtrHistoryEntity> arrayList = SqlUtilSpeechCtrHistory
						.fromId(allSpeechCtr, allSpeechCtr - requestOne_limit + 1, this);
				arrayList_speechCtr.addAll(arrayList);
			} else {
				// 语音遥控历史条数小于等于请求条数
				ArrayList<SpeechCtrHistoryEntity> arrayList = SqlUtilSpeechCtrHistory.fromId(allSpeechCtr, 1, this);
				arrayList_speechCtr.addAll(arrayList);
				mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			myAdapter.notifyDataSetChanged();
		}
		this.regReceiver();
	}

	private void initUI() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the range is computed, so the first pull starts one page
				// below the initial load.
				startIndex++;
				if (isBottom == false) {
					// With 25 stored and startIndex 1, 15 remain, which is more than a page, so
					// ids 15 to 6 are read; rows inserted since then have higher ids and are
					// already on top, so they do not shift the range.
					if ((allSpeechCtr - startIndex * requestOne_limit) > requestOne_limit) {
						ArrayList<SpeechCtrHistoryEntity> arrayList = SqlUtilSpeechCtrHistory.fromId(
								allSpeechCtr - startIndex * requestOne_limit,
								allSpeechCtr - startIndex * requestOne_limit - requestOne_limit + 1,
								SpeechCtrHistoryActivity.this);
						arrayList_speechCtr.addAll(arrayList);
						myAdapter.notifyDataSetChanged();
					} else {
						// At most a page is left, so it reads down to id 1 and sets isBottom. With
						// 25 stored and startIndex 2, ids 5 to 1 are read. With exactly 20 stored,
						// the first pull takes this branch and reads ids 10 to 1.
						ArrayList<SpeechCtrHistoryEntity> arrayList = SqlUtilSpeechCtrHistory.fromId(allSpeechCtr - startIndex * requestOne_limit, 1,
								SpeechCtrHistoryActivity.this);
						arrayList_speechCtr.addAll(arrayList);
						myAdapter.notifyDataSetChanged();
						isBottom = true;
					}
					
				} else {
					Toast.makeText(SpeechCtrHistoryActivity.this, getString(R.string.speech_ctr_history_havebebottom),
							Toast.LENGTH_SHORT).show();
				}
				speechCtrHistotyCount = 0;
				// The 10 ms delay ends the refresh animation and moves the scroll after the list
				// has taken the new rows. For the first pull the selection lands at position 10,
				// the first row of the older page.
				mRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRefreshListView.onRefreshComplete();
						mListView.setSelection(startIndex * requestOne_limit + speechCtrHistotyCount);
					}
				}, 10);
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		// The adapter holds the same list that the loads and the receiver change, so each change
		// only needs notifyDataSetChanged.
		myAdapter = new SpeechCtrHistoryAdapter(this, arrayList_speechCtr);
		mListView.setAdapter(myAdapter);

		findViewById(R.id.lay_left).setOnClickListener(this);
		findViewById(R.id.rl_speechCtrHistory).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lay_left:
			finish();
			break;
		case R.id.rl_speechCtrHistory:
			Log.e(TAG, "allSpeechCtr=" + allSpeechCtr + "----speechCtrHistotyCount=" + speechCtrHistotyCount);
			break;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_speech_ctr_history;
	}

	/** 是否显示播放栏 */
	@Override
	protected boolean showPlayer() {
		return false;
	}

	/**
	 * 实时同步语音遥控数据库
	 */
	private class CSmartSpeechCtrHistoryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE)) {
				SpeechCtrHistoryEntity speechCtrHistoryEntity = (SpeechCtrHistoryEntity) intent.getSerializableExtra("data");
				// Inserting at index 0 keeps the newest entry on top; the count below shifts the
				// scroll target set after the next pull.
				arrayList_speechCtr.add(0, speechCtrHistoryEntity);
				myAdapter.notifyDataSetChanged();
				speechCtrHistotyCount++;
			}
		}
	}
	private void regReceiver() {
		mReceiver = new CSmartSpeechCtrHistoryReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_SPEECHCTRHISTORY_SQLDATA_CHANGE);
		registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		
	}

}
