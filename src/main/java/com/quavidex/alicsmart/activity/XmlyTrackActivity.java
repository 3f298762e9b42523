/*
 * Shows one album's tracks, fetched page by page through TrackAlbums, which answers by sending
 * messages to mHandler. onCreate reads the album id, name, cover URL and track count from the
 * intent, builds the views and asks for page one. A success message appends the entities to
 * mTracksList, and a second later updateUI rebuilds mMusicList and feeds it to the list adapter.
 * Pulling up the list or picking a page tag requests further pages. Tapping a row or "play all"
 * hands mMusicList to MediaManager and broadcasts ACTION_START_PLAYER.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.pal.business.ALinkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.CloudTracksAdapter;
import com.quavidex.alicsmart.adapter.TrackSelectTagAdapter;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.CloudTrackEntity;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.cloudhttp.TrackAlbums;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.ToastUI;
import com.quavidex.alicsmart.weidge.GridScrollView;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class XmlyTrackActivity extends BaseActivity {

    private static final String TAG = "CloudTrackActivity";

    /**
     * If no reply dismisses the loading dialog first, the MSG_CLOSE_DIALOG that showDialog queues
     * closes it after this delay.
     */
    private static final int TIME_DELAY = 10 * 1000;
    private static final int MSG_CLOSE_DIALOG = 10000;

    //分页请求数量
    private static final int PAGER_NUM = 20;

    /**
     * Handled by calling onRefreshComplete, which ends the pull-up loading state of the list.
     */
    private static final int REFRESH_COMPLETED = 1001;

    private Context mContext;

    private ImageView imgBack;
    private ImageView imgRight;
    private ImageView imgCover;
    private TextView tvTitle;
    private RelativeLayout layRight;
    private PullToRefreshListView mLvTracks;
    private CloudTracksAdapter mTracksAdapter;
    private LinearLayout mLayoutPlayAll;
    private ScrollView mLayoutTrackSelect;
    private GridScrollView mGridViewSelectTag;
    private TrackSelectTagAdapter mSelectTagAdapter;
    private TextView tvTrackNum;
    private TextView tvSelectNum;
    /**
     * Zero-based index of the page tag last picked in the grid; it starts at 0, so the first tag
     * is highlighted until the user picks another.
     */
    private int mPageSelect;

    private CSmartReceiver mReceiver;

    /**
     * Accumulates the entities from every reply. Only loadData and a tag pick clear it, so pull-up
     * pages are appended after the ones already shown.
     */
    private ArrayList<CloudTrackEntity> mTracksList = new ArrayList<CloudTrackEntity>();
    //记录当前分页
    private int mPageNumCur;
    //记录专辑id
    private int mAlbumId;
    //记录专辑名字
    private String mAlbumName;
    //记录专辑封面url
    private String mAlbumUrl;
    //记录专辑歌曲总数
    private int mTrackNumTotal;
    //加载时弹窗
    private ProgressDialog mProgressDialog;
    //记录是否展开分页选择
    private boolean isNumSelect = false;

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat the status bar is made translucent; on older versions the lay_state view is
        // hidden instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = XmlyTrackActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            RelativeLayout layState = (RelativeLayout) findViewById(R.id.lay_state);
            layState.setVisibility(View.GONE);
        }

        // mContext must be set before initUI and loadData, which pass it to the adapters and to
        // TrackAlbums.
        mContext = XmlyTrackActivity.this;
        Intent intent = getIntent();
        // The album id arrives under the "track_id" key; a missing count or id falls back to 0,
        // and a missing title or url leaves the field null.
        mTrackNumTotal = intent.getIntExtra("count", 0);
        mAlbumId = intent.getIntExtra("track_id", 0);
        mAlbumName = intent.getStringExtra("title");
        mAlbumUrl = intent.getStringExtra("url");

        log("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumName);
        regReceiver();
        initUI();
        loadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_cloud_track;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in regReceiver, which onCreate always makes.
        unregisterReceiver(mReceiver);
        // Drops the pending auto-close and page update so neither runs after the window is gone.
        mHandler.removeCallbacksAndMessages(null);
        dismissDialog();
        // A message already taken off the queue can still reach handleMessage, which returns early
        // once mContext is null.
        mHandler = null;
        mContext = null;
    }

    private void initUI() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mAlbumName);

        layRight = (RelativeLayout) findViewById(R.id.lay_right);
        imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setImageResource(R.drawable.ic_search_white);

        imgBack = (ImageView) findViewById(R.id.img_left);
        imgBack.setImageResource(R.drawable.icon_back);

        mLayoutPlayAll = (LinearLayout) (findViewById(R.id.layout_playall));

        imgCover = (ImageView) findViewById(R.id.img_cover);
        // With no URL Glide is not called, so the cover keeps whatever the layout gives it.
        if (mAlbumUrl != null) {
            //加载url
            Glide.with(this)
                    .load(mAlbumUrl)
                    .error(R.drawable.album_default)
                    .placeholder(R.drawable.album_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(96), AppUtil.Dp2Px(96))
                    .into(imgCover);
        }
        tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
        tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTrackNumTotal));

        tvSelectNum = (TextView) findViewById(R.id.tv_select);
        mLayoutTrackSelect = (ScrollView) findViewById(R.id.layout_track_select);
        //标签列表
        mGridViewSelectTag = (GridScrollView) findViewById(R.id.gview_tag);
        // The tag grid is sized from the count in the intent; a different count in a later reply
        // updates mTrackNumTotal but not this adapter.
        mSelectTagAdapter = new TrackSelectTagAdapter(mContext, mTrackNumTotal);
        mGridViewSelectTag.setAdapter(mSelectTagAdapter);

        //歌曲列表listview
        mLvTracks = (PullToRefreshListView) findViewById(R.id.list_track);
        ListView mListView = mLvTracks.getRefreshableView();
        // The adapter is built over mTracksList but later receives mMusicList through setTrackDate
        // in updateUI; it also gets the handler and the inner ListView.
        mTracksAdapter = new CloudTracksAdapter(mContext, mTracksList,
                findViewById(R.id.layout_track), mHandler, mListView);
        mTracksAdapter.setAlbumId(mAlbumId);
        mLvTracks.setAdapter(mTracksAdapter);
        mLvTracks.setClickable(true);
        mLvTracks.setOnItemClickListener(mItemClickListener);

        //只可上拉
        mLvTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置上拉刷新监听器
        mLvTracks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurAlbumPager:" + mPageNumCur);
                // Next page is one past the last page reported by a reply. With 45 tracks after
                // page 2, index is 3 and 60 <= 65, so page 3 is fetched; after page 3, index 4
                // gives 80 <= 65, which is false, so only the loading state is ended.
                int index = (mPageNumCur + 1);
                log("onRefresh = mCurAlbumPager:" + mPageNumCur + "  index:" + index);
                if (index * PAGER_NUM <= mTrackNumTotal + PAGER_NUM) {
                    getMoreData(index);
                } else {
                    //没有更多数据,结束加载状态
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,
                            100);
                }

            }

        });

        //滚动监听
        mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's reset runs only when a finger-drag scroll starts, not on flings or
                // when scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    //开始滑动时重置
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        //滑到尾部监听
        mLvTracks.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        setClickListener();
    }

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XmlyTrackActivity.this, SearchActivity.class));
            }
        });

        mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the application reports an animation in progress.
                if (CSmartApplication.getInstance().isAnimation()) {
                    return;
                }
                // The player broadcast and the stop of the ALink TTS and music happen before the
                // empty-list check, so they occur even when nothing can be played.
                sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
                //playAll
                ALinkManager.getInstance().releaseTTS(true);
                ALinkManager.getInstance().destroyMusic();
                CSmartApplication.getInstance().setCloudMusic(false);
                // Always starts from the first entry of mMusicList, which reflects the last
                // updateUI rather than every entity in mTracksList.
                int i = 0;
                if (mMusicList == null || mMusicList.size() == 0) {
                    return;
                }
                MusicInfo musicInfo = mMusicList.get(i);
                if (TextUtils.isEmpty(musicInfo.getUrl())) {
                    ToastUI.showShort(R.string.no_music_url);
                    return;
                }

                String oldMusicUrl = MediaManager.getInstance().getCurMusicUrl();
                MediaManager.getInstance().setMusicList(mMusicList);

                String newMusicUrl = musicInfo.getUrl();
                MediaManager.getInstance().setMusicIndex(i);
                // When the first track is already the current one, the tap toggles pause and
                // resume; otherwise a loading toast is shown and playback starts from the new
                // list.
                if (newMusicUrl.equals(oldMusicUrl)) {
                    if (MediaManager.getInstance().isPlaying()) {
                        MediaManager.getInstance().pauseMusic();
                    } else {
                        MediaManager.getInstance().startMusic();
                    }
                } else {
                    showLoadDataToast();
                    MediaManager.getInstance().playMusic();
                }
            }
        });

        tvSelectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds mMusicList and the list before the tag grid is opened or closed.
                updateUI();
                if (!isNumSelect) {
                    //展开
                    //默认选择分页,标记选择
                    mSelectTagAdapter.setSelectedPosition(mPageSelect);
                    mSelectTagAdapter.notifyDataSetChanged();
                    mLayoutTrackSelect.setVisibility(View.VISIBLE);
                    tvSelectNum.setTextColor(getResources().getColor(R.color.color_pink));
                    isNumSelect = true;
                } else {
                    //收起
                    mLayoutTrackSelect.setVisibility(View.GONE);
                    tvSelectNum.setTextColor(getResources().getColor(R.color.text_deep_black));
                    isNumSelect = false;

                }

            }
        });

        mGridViewSelectTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // The tag id is a zero-based page index and the request uses id + 1; picking tag 2
                // asks for page 3, tracks 41 to 60 at 20 per page. Clearing mTracksList first
                // makes the list show only that page, and the reply's page number then drives the
                // next pull-up.
                mPageSelect = (int) id;
                mTracksList.clear();
                getMoreData((int) id + 1);
                mLayoutTrackSelect.setVisibility(View.GONE);
                tvSelectNum.setTextColor(getResources().getColor(R.color.text_deep_black));
                isNumSelect = false;
            }
        });
    }

    private void loadData() {
        //加载时弹窗
        showDialog();
        mTracksList.clear();//请求总数量不超过20
        // Page one asks for at most PAGER_NUM tracks: a count of 7 asks for 7, and a count of 45
        // asks for 20.
        if (mTrackNumTotal <= PAGER_NUM) {
            try {
                TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId,
                        1, mTrackNumTotal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId,
                        1, PAGER_NUM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every later page asks for PAGER_NUM items and opens a new loading dialog with its own
     * timeout.
     */
    private void getMoreData(int pageNum) {
        try {
            showDialog();
            TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId,
                    pageNum, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI() {
        getMusicData();
        // The adapter is given mMusicList, so row data comes from the converted list, not from
        // mTracksList directly.
        mTracksAdapter.setTrackDate(mMusicList);
        mTracksAdapter.notifyDataSetChanged();
    }

    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    private void getMusicData() {
        log("getMusicData mTracksList size:" + mTracksList.size());
        // Rebuilt from scratch each time, so index i in mMusicList always matches index i in
        // mTracksList.
        mMusicList.clear();
        for (int i = 0; i < mTracksList.size(); i++) {
            CloudTrackEntity track = mTracksList.get(i);
            String cloudUrl = track.getPlay_url_64();
            String title = track.getTitle();
            String albumName = track.getNickname();
            String polymerizationId = "" + mAlbumId;
            // The entity duration is multiplied by 1000 and truncated to int, so 215 becomes
            // 215000.
            int duration = (int) (track.getDuration() * 1000);
            String trackCover = mAlbumUrl;
            String coverBitmap = track.getCover_url_large();
            // Each MusicInfo gets the album id, the track's nickname as album name, and the album
            // cover URL rather than the track's own cover.
            MusicInfo music = new MusicInfo(-1, mAlbumId, title, cloudUrl, duration, null,
                    albumName, trackCover, null);
            mMusicList.add(music);
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, not the position, indexes mMusicList, so the adapter's item ids must
            // equal indices into mMusicList or get will throw.
            int pos = (int) id;
            if (CSmartApplication.getInstance().isAnimation()) {
                return;
            }
            if (TextUtils.isEmpty(mMusicList.get(pos).getUrl())) {
                ToastUI.showShort(R.string.no_music_url);
            } else {
                // Current ALink music is destroyed before MediaManager takes over the list.
                AlinkUtils.destroyMusic(true);
                CSmartApplication.getInstance().setCloudMusic(false);
                MusicInfo musicInfo = mMusicList.get(pos);

                String oldMusicUrl = MediaManager.getInstance().getCurMusicUrl();
                MediaManager.getInstance().setMusicList(mMusicList);

                String newMusicUrl = musicInfo.getUrl();
                MediaManager.getInstance().setMusicIndex(pos);
                // Same toggle as "play all": replaying the current URL pauses or resumes, and a
                // new URL shows the loading toast and starts playing.
                if (newMusicUrl.equals(oldMusicUrl)) {
                    if (MediaManager.getInstance().isPlaying()) {
                        MediaManager.getInstance().pauseMusic();
                    } else {
                        MediaManager.getInstance().startMusic();
                    }
                } else {
                    showLoadDataToast();
                    MediaManager.getInstance().playMusic();
                }

                Intent intent = new Intent(Constants.ACTION_START_PLAYER);
                sendBroadcast(intent);

            }
        }
    };

    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Created as a field on the main thread, so every reply and delayed task runs on the UI
     * thread; nothing is handled once onDestroy has cleared mContext.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;
                case 20060:
                    log("MSG_GET_CATEGORY_TRACK_SUCC");
                    Bundle bundle = msg.getData();
                    // The reply's page number and total overwrite the local ones, so later pull-up
                    // limits use the server's count.
                    mPageNumCur = bundle.getInt("pager");
                    mTrackNumTotal = bundle.getInt("count");
                    final ArrayList<CloudTrackEntity> tracksList = (ArrayList<CloudTrackEntity>) bundle.getSerializable("track");
                    mTracksList.addAll(tracksList);
                    if (mTracksList != null) {
                        log("mTracksList sizeof:" + mTracksList.size());
                    }
                    //处理数据
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            mHandler.removeMessages(MSG_CLOSE_DIALOG);
                            updateUI();
                            //数据处理完毕后,需要移除加载状态控制
                            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,
                                    100);
                        }
                    }, 1000);
                    break;
                case 20061:
                    log("MSG_GET_CATEGORY_TRACK_FAIL");
                    dismissDialog();
                    // A failed request closes its dialog and cancels its timeout the same way as a
                    // success, but leaves mTracksList and the list unchanged.
                    mHandler.removeMessages(MSG_CLOSE_DIALOG);
                    showNetworkErrorToast();
                    break;
                case 20062:
                    log("MSG_TRACK_UPDATE");
                    break;
                case REFRESH_COMPLETED:
                    // Reached both after a reply is processed and when a pull-up finds no further
                    // page.
                    mLvTracks.onRefreshComplete();
                    break;
                // 线程传递数据，通知UI更新
                case 10001:
                    // 刷新界面
                    mTracksAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                mTracksAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showDialog() {
        // Each call replaces mProgressDialog with a new dialog and queues one more timeout
        // message, so overlapping requests leave the earlier dialog unreferenced.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void showLoadDataToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG).show();
    }

    private void showNetworkErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Clearing the field makes repeated calls from the timeout, a reply and onDestroy harmless.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    private void log(String log) {
        Log.e(TAG, log);
    }
}
