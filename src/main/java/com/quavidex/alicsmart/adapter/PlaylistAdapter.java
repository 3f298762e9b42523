/*
 * Fills a list of songs, one row per MusicInfo, and marks the row whose index matches the track
 * index held by MediaManager. Callers hand in songs with setData. getView then reuses recycled
 * rows through a ViewHolder, whose views ButterKnife binds once per inflated row. It recolours
 * every row on each draw, so a reused row never keeps the highlight of the song it showed before.
 */
package com.quavidex.alicsmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.music.MediaManager;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    public PlaylistAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the elements into the adapter's own list, so later edits to the caller's list do not
     * appear until setData is called again. A null list makes addAll throw after the old songs are
     * already cleared.
     */
    public void setData(final ArrayList<MusicInfo> list) {
        musicList.clear();
        musicList.addAll(list);
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public MusicInfo getItem(int i) {
        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_playlist, null);
            mHolder = new ViewHolder(view);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.tvTitle.setText(musicList.get(i).getTitle());
        mHolder.tvArtist.setText(musicList.get(i).getArtist());
        // The highlight compares list positions, not songs: if MediaManager's index is 3, the
        // fourth row turns pink with the playing icon shown, whichever song it holds.
        if (MediaManager.getInstance().getMusicIndex() == i) {
            mHolder.ivPlaying.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            mHolder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            mHolder.tvLine.setTextColor(mContext.getResources().getColor(R.color.color_pink));
        } else {
            // Both branches set every colour and the icon's visibility, because a recycled row may
            // still carry the pink state.
            mHolder.ivPlaying.setVisibility(View.GONE);
            mHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            mHolder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
            mHolder.tvLine.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        }
        return view;
    }

    static class ViewHolder {
        @Bind(R.id.iv_playing)
        ImageView ivPlaying;
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_artist)
        TextView tvArtist;
        @Bind(R.id.tv_line)
        TextView tvLine;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
