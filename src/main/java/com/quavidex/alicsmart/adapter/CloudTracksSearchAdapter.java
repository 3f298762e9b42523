/*
 * Shows track search results in a ListView as numbered rows with title and album title. Results
 * accumulate in the adapter's own list: refresh appends a page and cleanList empties it, and
 * neither notifies the view, so the caller calls notifyDataSetChanged. reset, by contrast, clears
 * the expand flags and redraws. The constructor measures the screen and opens a writable database
 * through the DatabaseHelper singleton, so construction does disk work and needs an Activity as
 * Context. backgroundAlpha lets callers dim the hosting window.
 */
package com.quavidex.alicsmart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.bean.TrackEntity;
import com.quavidex.alicsmart.db.DatabaseHelper;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 音乐 搜索 适配器
 */
public class CloudTracksSearchAdapter extends BaseAdapter {
    private static final String TAG = CloudTracksSearchAdapter.class.getSimpleName();
    private Context mContext;
    private View layView;
    private Handler mHandler;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    public ImageView shade_left;
    public ImageView shade_right;
    private ListView mListView;
    private boolean isAudioSelect = false;

    private ColumnHorizontalScrollView mColumnHorizontalScrollView; // 标签栏_父布局
    /**
     * Owned by the adapter and created empty, so rows appear only after refresh.
     */
    private ArrayList<TrackEntity> mTrackList = new ArrayList<>(); //列表数据
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>(); //当前列表播放数据

    private HashMap<Integer, Boolean> isOpen = new HashMap<>(); //控制展开还是闭合
    private int columnSelectIndex = 0; // 当前显示栏目下标
    private int mScreenWidth = 0;
    private int mItemWidth = 0;

    LayoutInflater inflater = null;
    private ViewHolder mHolder = null;

    private SQLiteDatabase mDB;

    public CloudTracksSearchAdapter(Context context, Handler hander) {
        this.mContext = context;
        this.mHandler = hander;
        log("mTrackList sizeof  :" + this.mTrackList.size());
        // The cast requires an Activity context; for example, a 720-pixel-wide screen makes
        // mItemWidth 240.
        mScreenWidth = getWindowsWidth((Activity) context);
        mItemWidth = mScreenWidth / 3;
        // 创建 or 打开 一个已存在的数据库
        DatabaseHelper mySql = DatabaseHelper.getInstance(mContext);
        // The writable handle is kept for the adapter's lifetime; obtaining it may run the
        // helper's create or upgrade step on the calling thread.
        mDB = mySql.getWritableDatabase();
    }

    /**
     * Appends, so a repeated page appears twice; the argument's size is logged first, so a null
     * list fails at that line.
     */
    public void refresh(List<TrackEntity> list) {
        log("refresh sizeof  :" + list.size());
        if (mTrackList != null) {
            mTrackList.addAll(list);
        }

    }

    public void cleanList() {
        log("cleanList ...");
        mTrackList.clear();

    }

    public void reset() {
        log("reset ...");
        // put on keys already present is not a structural change, so values can be reset while
        // iterating entrySet without ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_search_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        TrackEntity track = mTrackList.get(position);

        // One-based numbering: position 0 shows "1".
        mHolder.tvNumber.setText((position + 1) + "");
        mHolder.tvTitle.setText(track.getTitle());
        // The second line of the row shows the track's album title in the tvAuthor view.
        mHolder.tvAuthor.setText(track.getAlbum_title());

        return convertView;
    }


    private void updateTrackUI() {

    }

    /**
     * 背景变暗
     */
    public void backgroundAlpha(float bgAlpha) {
        // The Context must be an Activity. Alpha runs from 0 (transparent) to 1 (opaque): 0.5 dims
        // the window to half opacity and 1 restores it. setAttributes is needed because editing
        // the returned LayoutParams alone does not apply them.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }


    private void getMusicData(final int position) {
        log("getMusicData mTracksList");
    }


    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Scroll offset that centres the tab on screen: a tab at left 600 with width 200 on a
            // 1080-pixel screen gives 600 + 100 - 540 = 160.
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);

        }
    }


    /**
     * 获取分辨率宽
     */
    private int getWindowsWidth(Activity activity) {
        // Width in pixels of the default display at the current orientation.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 数据
     */
    static class ViewHolder {
        TextView tvNumber;
        TextView tvTitle;
        TextView tvAuthor;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

}
