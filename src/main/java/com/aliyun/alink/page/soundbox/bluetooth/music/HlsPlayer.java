/*
 * Plays an HLS stream through android.media.MediaPlayer while reporting ExoPlayer's state
 * constants to a single listener. prepare() lets the HlsRendererBuilder set the data source, then
 * prepares asynchronously. When preparation finishes, the player marks itself prepared, starts
 * playback if play-when-ready is set, and reports STATE_READY. Before that point, setPlayWhenReady
 * only records the wish. Completion reports STATE_ENDED, and player or prepare errors go to
 * onError.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.MediaPlayer;

import com.google.android.exoplayer.ExoPlayer;

/**
 * HLS 音频播放器，由系统 MediaPlayer 播放；状态值同 ExoPlayer
 */
public class HlsPlayer {

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    private final HlsRendererBuilder mRendererBuilder;
    private final MediaPlayer mPlayer = new MediaPlayer();
    private Listener mListener;
    private boolean mPlayWhenReady;
    private boolean mPrepared;

    public HlsPlayer(HlsRendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mPrepared is set first so that later setPlayWhenReady calls act on the player
                // directly.
                mPrepared = true;
                if (mPlayWhenReady) {
                    mp.start();
                }
                reportState(ExoPlayer.STATE_READY);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reportState(ExoPlayer.STATE_ENDED);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(new Exception("MediaPlayer error " + what + ", " + extra));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    public void addListener(Listener listener) {
        // Only one listener is kept; a second call replaces the first.
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        // Before preparation, the flag is only stored; onPrepared applies it.
        if (mPrepared) {
            if (playWhenReady) {
                mPlayer.start();
            } else if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void prepare() {
        try {
            mRendererBuilder.buildRenderers(mPlayer);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void release() {
        // Clearing the flag first makes later setPlayWhenReady calls skip the released player.
        mPrepared = false;
        mPlayer.release();
    }

    private void reportState(int playbackState) {
        if (mListener != null) {
            mListener.onStateChanged(mPlayWhenReady, playbackState);
        }
    }

    private void reportError(Exception e) {
        if (mListener != null) {
            mListener.onError(e);
        }
    }
}
