/*
 * Lists the tracks of a cloud album in a ListView, numbering rows from 1 and showing each title
 * and nickname. On every bind it asks the MediaManager singleton which track is current. The row
 * whose position equals the player's music index, and whose play_url_64 equals the current track
 * URL, shows the playing icon in place of its number. The track list is the caller's own list held
 * by reference, so changes the caller makes to it show after notifyDataSetChanged. setTrackDate
 * and reset both clear every expand flag in isOpen; only reset also redraws.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.CloudTrackEntity;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.music.MediaManager;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 云音乐 适配器
 */
public class CloudTracksAdapter extends BaseAdapter {
    private static final String TAG = "CloudTracksAdapter";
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
     * Held by reference from the constructor, not copied; getCount and getView read it directly.
     */
    private ArrayList<CloudTrackEntity> mTrackList; //列表数据
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>(); //当前列表播放数据

    /**
     * Maps row position to an expanded flag; setTrackDate and reset set every existing key to
     * false but never remove keys.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<>(); //控制展开还是闭合
    private int columnSelectIndex = 0; // 当前显示栏目下标
    private int mScreenWidth = 0;
    /**
     * One third of the screen width, in pixels.
     */
    private int mItemWidth = 0;
    private int albumId = 0; //专辑id

    LayoutInflater inflater = null;
    /**
     * Shared across getView calls and reassigned on each one, so it is only meaningful within a
     * single getView call.
     */
    private ViewHolder mHolder = null;

    private SQLiteDatabase mDB;

    public CloudTracksAdapter(Context context, ArrayList<CloudTrackEntity> trackList, View view, Handler hander, ListView mListView) {
        this.mContext = context;
        this.mTrackList = trackList;
        this.layView = view;
        this.mHandler = hander;
        this.mListView = mListView;
        log("mTrackList sizeof  :" + this.mTrackList.size());
        // The cast requires the Context to be an Activity, else a ClassCastException is thrown
        // here; for example, a 1080-pixel-wide display gives mItemWidth 360.
        mScreenWidth = getWindowsWidth((Activity) context);
        mItemWidth = mScreenWidth / 3;
    }

    /**
     * 设置专辑id
     */
    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setTrackDate(ArrayList<MusicInfo> musicInfo) {
        // Calling put on a key already in the map is not a structural change, so updating values
        // while iterating entrySet does not raise ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Boolean>> iter = isOpen.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            isOpen.put(key, false);
        }
        // Replaces rather than appends: clear then addAll copies the caller's element references
        // into the adapter's own list, and the view is not notified.
        mMusicList.clear();
        mMusicList.addAll(musicInfo);
        log("mMusicList sizeof  :" + this.mMusicList.size());

    }

    public void reset() {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_track, null);
            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            mHolder.imgSelectAudio = (ImageView) convertView.findViewById(R.id.img_audio_select);
            mHolder.imgCollectTrack = (ImageView) convertView.findViewById(R.id.img_collect);
            mHolder.imgPlaying = (ImageView) convertView.findViewById(R.id.img_playing);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        CloudTrackEntity track = mTrackList.get(position);

        // Display number is one-based: position 0 shows "1".
        mHolder.tvNumber.setText((position + 1) + "");
        mHolder.tvTitle.setText(track.getTitle());
        mHolder.tvAuthor.setText(track.getNickname());

        // The index check alone could match a row of a different list the player holds, so the URL
        // comparison confirms it is the same track. Example: player index 2 with a URL equal to
        // this row's play_url_64 at position 2 shows the icon and hides the number. Every other
        // branch restores the number, because recycled rows may still show the icon from an
        // earlier bind.
        if (MediaManager.getInstance().getMusicIndex() == position && MediaManager.getInstance().getMusicInfo() != null) {
            if (MediaManager.getInstance().getMusicInfo().getUrl().equals(track.getPlay_url_64())) {
                mHolder.imgPlaying.setVisibility(View.VISIBLE);
                mHolder.tvNumber.setVisibility(View.INVISIBLE);
            } else {
                mHolder.imgPlaying.setVisibility(View.INVISIBLE);
                mHolder.tvNumber.setVisibility(View.VISIBLE);
            }
        } else {
            mHolder.imgPlaying.setVisibility(View.INVISIBLE);
            mHolder.tvNumber.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 获取分辨率宽
     */
    private int getWindowsWidth(Activity activity) {
        // Reads the default display's metrics; widthPixels is the current width in pixels, so it
        // follows the orientation at construction time.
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
        ImageView imgSelectAudio;
        ImageView imgCollectTrack;
        ImageView imgPlaying;
        LinearLayout layoutAudio;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

}
