/*
 * Wraps an HLS player: callers load a stream URL, drive playback with start and pause, and end it
 * with release. playUrl builds the renderer from SpeechManager's context and prepares with
 * play-when-ready off, so the stream buffers without sounding. The attached listener turns player
 * states into OnEventPlayer callbacks. Playback begins only when the caller invokes start,
 * typically after onPrepared.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

public class ExoHlsPlayer {
    public void setEventListener(OnEventPlayer ol) {
        mEventListener = ol;
    }

    public void playUrl(String playUrl) {
        mBuilder = new HlsRendererBuilder(SpeechManager.getInstance().getContext(),
                "alink_speech_ExoHlsPlayer", playUrl, null);
        mPlayer = new HlsPlayer(mBuilder);
        mPlayer.addListener(new HlsPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                if (com.google.android.exoplayer.ExoPlayer.STATE_READY == playbackState) {
                    // mIsPlaying makes onPrepared fire only on the first STATE_READY after
                    // playUrl. Later ready states, such as after rebuffering or resuming from
                    // pause, are ignored until release clears the flag.
                    if (!mIsPlaying) {
                        mIsPlaying = true;
                        if (null != mEventListener) {
                            mEventListener.onPrepared();
                        }
                    }
                } else if (com.google.android.exoplayer.ExoPlayer.STATE_ENDED == playbackState) {
                    if (null != mEventListener) {
                        mEventListener.onCompletion();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (null != mEventListener) {
                    mEventListener.onPlayError();
                }
            }
        });
        mPlayer.setPlayWhenReady(false);
        mPlayer.prepare();
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.removeListener();
            mPlayer.release();
            mPlayer = null;
        }
        mIsPlaying = false;
        mBuilder = null;
    }

    public void pause() {
        if (null != mPlayer) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void start() {
        if (null != mPlayer) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Reports the requested play-when-ready flag rather than mIsPlaying, so it is true right after
     * start even while still buffering, and false when no player exists.
     */
    public boolean isPlaying() {
        return null != mPlayer ? mPlayer.getPlayWhenReady() : false;
    }


    private HlsPlayer mPlayer;
    private HlsRendererBuilder mBuilder;
    private boolean mIsPlaying;
    private OnEventPlayer mEventListener;

    public interface OnEventPlayer {
        void onCompletion();

        void onPlayError();

        void onPrepared();
    }
}
