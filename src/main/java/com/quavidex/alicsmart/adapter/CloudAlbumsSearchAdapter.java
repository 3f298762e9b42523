/*
 * Feeds a ListView with album rows for cloud music listing or search results, each showing a cover
 * loaded through Glide, a title, and formatted track and play counts. Rows accumulate in the
 * adapter's own list: refresh appends each new page and cleanList empties it. Neither method
 * notifies the view, so the caller has to call notifyDataSetChanged for the list to redraw.
 * getView recycles rows through a ViewHolder kept in the row's tag, so the findViewById lookups
 * run only when a row is first inflated.
 */
package com.quavidex.alicsmart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.CloudAlbumsEntity;
import com.quavidex.alicsmart.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云音乐 列表/搜索 专辑适配器
 */
public class CloudAlbumsSearchAdapter extends BaseAdapter {
    private static final String TAG = "CloudAlbumsAdapter";

    /**
     * Owned by the adapter, starts empty and grows only through refresh.
     */
    private List<CloudAlbumsEntity> mAlbumsList; //列表数据
    Activity activity;

    LayoutInflater inflater = null;

    public CloudAlbumsSearchAdapter(Activity activity, List<CloudAlbumsEntity> albumsList) {
        mAlbumsList = new ArrayList<>();
        this.activity = activity;
        log("mAlbumsList sizeof  :" + mAlbumsList.size());
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows those albums twice; call
     * cleanList first to replace the content.
     */
    public void refresh(List<CloudAlbumsEntity> list) {
        log("refresh sizeof  :" + list.size());
        if (mAlbumsList != null) {
            mAlbumsList.addAll(list);
        }

    }

    public void cleanList() {
        log("cleanList ...");
        mAlbumsList.clear();

    }

    @Override
    public int getCount() {
        return mAlbumsList == null ? 0 : mAlbumsList.size();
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
        ViewHolder mHolder = null;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // child views are cached in a ViewHolder on the tag; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album_search, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tvTrackCount = (TextView) convertView.findViewById(R.id.tv_track_count);
            mHolder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
            mHolder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        CloudAlbumsEntity albums = mAlbumsList.get(position);
        // The cover is decoded at a 96dp square converted to pixels, with the default album
        // drawable shown while loading and on failure; DiskCacheStrategy.ALL caches both the
        // source and the resized result, and Glide.with(activity) ties the request to the Activity
        // lifecycle.
        Glide.with(activity)
                .load(albums.getCover_url_middle())
                .error(R.drawable.album_default)
                .placeholder(R.drawable.album_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(AppUtil.Dp2Px(96f), AppUtil.Dp2Px(96f))
                .into(mHolder.imgAlbum);
        mHolder.tvTitle.setText(albums.getTitle());
        // Both counts are passed as format arguments, so the string resources must hold
        // placeholders matching the count types.
        mHolder.tvTrackCount.setText(activity.getString(R.string.cloud_track_count, albums.getTracks_count()));
        mHolder.tvPlayCount.setText(activity.getString(R.string.cloud_search_play_count, albums.getPlays_count()));

        return convertView;
    }

    /**
     * 数据
     */
    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvTrackCount;
        TextView tvPlayCount;
        ImageView imgMore;
    }

    /**
     * Logs at error level under TAG, so every call, including each getItemId, shows in error logs.
     */
    private void log(String str) {
        Log.e(TAG, str);

    }
}
