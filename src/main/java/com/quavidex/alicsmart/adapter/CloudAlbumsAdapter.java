/*
 * Feeds album rows to a ListView. The list starts empty and grows through refresh, which appends
 * each batch, until cleanList empties it; getCount follows its size. getView reuses row holders
 * through view tags, loads the cover with Glide and fills in the title, intro and the track and
 * play counts.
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

public class CloudAlbumsAdapter extends BaseAdapter {
    private static final String TAG = "CloudAlbumsAdapter";
    /**
     * Entries are added only by refresh, not by the constructor, so a new adapter shows no rows.
     */
    private List<CloudAlbumsEntity> mAlbumsList = new ArrayList<CloudAlbumsEntity>();
    LayoutInflater inflater = null;
    Activity activity;

    public CloudAlbumsAdapter(Activity activity, List<CloudAlbumsEntity> albumsList) {
        this.activity = activity;
        log("mAlbumsList sizeof  :" + mAlbumsList.size());
    }

    /**
     * Appends rather than replaces, so successive pages accumulate: two calls of 20 items give 40
     * rows. The caller must notify the view afterwards.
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

    /**
     * The id is the position itself, so it changes if entries move.
     */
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row already carries its holder in its tag, so only a new row inflates the
        // layout and looks up its views.
        View view = convertView;
        ViewHolder mHolder;
        if (view == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // resolved against the list.
            view = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album, null);
            mHolder = new ViewHolder();
            mHolder.imgAlbum = (ImageView) view.findViewById(R.id.img_album);
            mHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            mHolder.tvIntro = (TextView) view.findViewById(R.id.tv_intro);
            mHolder.tvTrackCount = (TextView) view.findViewById(R.id.tv_track_count);
            mHolder.tvPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
            mHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        CloudAlbumsEntity albums = mAlbumsList.get(position);

        // The cover is requested at 96 dp square converted to pixels and cached on disk in all
        // forms. The default album image shows while loading and on error.
        Glide.with(activity)
                .load(albums.getCover_url_middle())
                .error(R.drawable.album_default)
                .placeholder(R.drawable.album_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(AppUtil.Dp2Px(96f), AppUtil.Dp2Px(96f))
                .into(mHolder.imgAlbum);

        mHolder.tvTitle.setText(albums.getTitle());

        // Only a null intro falls back to the nickname; an empty intro is shown as empty.
        if (albums.getIntro() != null) {
            mHolder.tvIntro.setText(albums.getIntro());
        } else {
            mHolder.tvIntro.setText(albums.getNickname());
        }

        mHolder.tvTrackCount.setText(activity.getString(R.string.cloud_track_count, albums.getTracks_count()));
        mHolder.tvPlayCount.setText(activity.getString(R.string.cloud_play_count, albums.getPlays_count()));

        return view;
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    static class ViewHolder {
        ImageView imgAlbum;
        TextView tvTitle;
        TextView tvIntro;
        TextView tvTrackCount;
        TextView tvPlayCount;
        ImageView imgMore;

    }
}
