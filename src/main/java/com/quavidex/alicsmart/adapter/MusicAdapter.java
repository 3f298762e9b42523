/*
 * RecyclerView adapter for a music list that draws each track's title and artist and colours the
 * current one pink. It reads playback state from the MediaManager singleton on every bind. A row
 * tap hands the whole list and the tapped index to that same manager, then toggles or starts
 * playback and broadcasts ACTION_START_PLAYER. setData copies the caller's tracks into the
 * adapter's own list and does not notify, so the caller calls notifyDataSetChanged.
 */
package com.quavidex.alicsmart.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.aliyun.AlinkUtils;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.Constants;

import java.util.ArrayList;

/**
 * 音乐列表 适配器
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private static final String TAG = MusicAdapter.class.getSimpleName();
    private ArrayList<MusicInfo> musicList;
    private Context mContext;


    public MusicAdapter(Context mContext) {
        musicList = new ArrayList<>();
        this.mContext = mContext;
    }

    public void setData(ArrayList<MusicInfo> musicList) {
        // The adapter keeps its own list object; the caller's list is only read.
        this.musicList.clear();
        this.musicList.addAll(musicList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music, parent, false));
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder mHolder, final int position) {
        logShow("onBindViewHolder");
        mHolder.tvTitle.setText(musicList.get(position).getTitle());
        mHolder.tvArtist.setText(musicList.get(position).getArtist());

        // Highlighting needs both a matching index and a matching album id: with player index 3 in
        // album 12, position 3 turns pink only if that item's album id is also 12. The else branch
        // resets colours on recycled holders.
        if (MediaManager.getInstance().getMusicIndex() == position && MediaManager.getInstance().getMusicInfo() != null
                && MediaManager.getInstance().getMusicInfo().getAlbumId() == musicList.get(position).getAlbumId()) {
            mHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            mHolder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
        } else {
            mHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            mHolder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        }

        // A new listener is set on every bind and captures the position at bind time; the
        // notifyDataSetChanged below rebinds rows, so listeners pick up fresh positions.
        mHolder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the application reports animation on.
                if (!CSmartApplication.getInstance().isAnimation()) {//无动效
                    AlinkUtils.destroyMusic(true);
                    CSmartApplication.getInstance().setCloudMusic(false);
                    MusicInfo musicInfo = musicList.get(position);
                    // Captured before the list and index are handed over, so the comparison below
                    // is against the URL current when the row was tapped.
                    String oldMusicUrl = MediaManager.getInstance().getCurMusicUrl();
                    MediaManager.getInstance().setMusicList(musicList);
                    String newMusicUrl = musicInfo.getUrl();
                    MediaManager.getInstance().setMusicIndex(position);
                    // A matching URL means the tapped row is already the current track, so the tap
                    // toggles pause and resume; any other URL starts the track at the index set
                    // above.
                    if (newMusicUrl.equals(oldMusicUrl)) {
                        if (MediaManager.getInstance().isPlaying()) {
                            MediaManager.getInstance().pauseMusic();
                        } else {
                            MediaManager.getInstance().startMusic();
                        }
                    } else {
                        MediaManager.getInstance().playMusic();
                    }
                    // Leaves only the tapped item selected; notifyDataSetChanged then redraws
                    // every row so the colours follow the new index.
                    for (MusicInfo info : musicList) {
                        info.setSelect(false);
                    }
                    musicInfo.setSelect(true);
                    notifyDataSetChanged();
                    mContext.sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_artist)
        TextView tvArtist;
        @Bind(R.id.lay_item)
        LinearLayout layItem;

        ViewHolder(View view) {
            super(view);
            // Fills the @Bind fields through MusicAdapter$ViewHolder$$ViewBinder.
            ButterKnife.bind(this, view);
        }
    }

    private void logShow(String text) {
        Log.e(TAG, text);
    }
}
