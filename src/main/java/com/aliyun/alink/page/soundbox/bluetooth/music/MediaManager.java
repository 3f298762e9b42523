/*
 * Plays short prompt sounds stored as raw resources: a start tone, a stop tone, or an error
 * announcement chosen by code. Each play method releases every player, builds a fresh one through
 * createMedia, which begins asynchronous preparation, then attaches listeners. These start the
 * sound once it is prepared and run the caller's completion listener when it ends. If no player
 * can be built, the completion listener is called at once, so the caller's flow continues either
 * way.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaManager {

    public static final int ERROR_8011 = 101;
    public static final int ERROR_8012 = 102;
    public static final int ERROR_8013 = 103;//服务器应答超时
    public static final int ERROR_NETWORK_WEAK = 104;//网络弱，请稍后再试
    public static final int ERROR_NETWORK_RETRY = 105;//网络不给力，请稍后再试
    public static final int ERROR_RECORD_ERROR = 106;//录音机异常
    /**
     * These pick the stream createMedia sets: the media stream or the Bluetooth SCO stream. Only
     * the start tone uses SCO.
     */
    private static final int TYPE_MUSIC = 201;
    private static final int TYPE_SCO = 202;
    private MediaPlayer mBeginPlayer;
    private MediaPlayer mOverPlayer;
    private MediaPlayer mErrorPlayer;

    public MediaManager() {

    }

    public void playBegin(final MediaPlayer.OnCompletionListener listener) {
        // release nulls mBeginPlayer, so the null check below always passes and each call builds a
        // new player.
        release();
        if (null == mBeginPlayer)
            mBeginPlayer = createMedia(SpeechManager.getInstance().getContext(),
                    SpeechManager.getInstance().getContext().getResources().getIdentifier("asrstart", "raw",
                            SpeechManager.getInstance().getContext().getPackageName()), TYPE_SCO);
        if (null != mBeginPlayer ) {
            mBeginPlayer.setOnCompletionListener(listener);
            // createMedia has only begun preparing, so playback starts here once the player
            // reports it is prepared.
            mBeginPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mBeginPlayer.start();
                }
            });
        } else {
            // Reached when createMedia returned null; the listener receives null as its player
            // argument.
            listener.onCompletion(mBeginPlayer);
        }
    }

    public void playOver(final MediaPlayer.OnCompletionListener listener) {
        release();
        if (null == mOverPlayer)
            mOverPlayer = createMedia(SpeechManager.getInstance().getContext(),
                    SpeechManager.getInstance().getContext().getResources().getIdentifier("asrstop", "raw"
                            , SpeechManager.getInstance().getContext().getPackageName()), TYPE_MUSIC);

        if (null != mOverPlayer) {
            mOverPlayer.setOnCompletionListener(listener);
            mOverPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mOverPlayer.start();
                }
            });
        } else {
            listener.onCompletion(mOverPlayer);
        }
    }

    public void playError(final MediaPlayer.OnCompletionListener listener, int err) {
        release();
        if (null == mErrorPlayer) {
            // Codes not matched below fall back to this name; for example, err 104 selects
            // "network_weak".
            String def = "music_no_data";
            switch (err) {
                case ERROR_8011:
                    def = "music_not_found";
                    break;
                case ERROR_8012:
                    def = "music_no_data";
                    break;
                case ERROR_8013:
                    def = "server_timeout";
                    break;
                case ERROR_NETWORK_RETRY:
                    def = "network_retry";
                    break;
                case ERROR_NETWORK_WEAK:
                    def = "network_weak";
                    break;
                case ERROR_RECORD_ERROR:
                    def = "record_error";
                    break;
            }
            // getIdentifier resolves the name at run time and returns 0 when no such resource
            // exists; the lookup failure that follows is caught in createMedia, which yields a
            // null player.
            mErrorPlayer = createMedia(SpeechManager.getInstance().getContext(),
                    SpeechManager.getInstance().getContext().getResources().getIdentifier(def, "raw",
                    SpeechManager.getInstance().getContext().getPackageName()), TYPE_MUSIC);
        }
        if (null != mErrorPlayer) {
            mErrorPlayer.setOnCompletionListener(listener);
            mErrorPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mErrorPlayer.start();
                }
            });
        } else {
            listener.onCompletion(mErrorPlayer);
        }
    }

    /**
     * Detaches both listeners before releasing each player, then nulls the field. A prompt cut
     * short this way never calls its completion listener.
     */
    public void release() {
        if (null != mBeginPlayer) {
            mBeginPlayer.setOnPreparedListener(null);
            mBeginPlayer.setOnCompletionListener(null);
            mBeginPlayer.release();
            mBeginPlayer = null;
        }
        if (null != mOverPlayer) {
            mOverPlayer.setOnPreparedListener(null);
            mOverPlayer.setOnCompletionListener(null);
            mOverPlayer.release();
            mOverPlayer = null;
        }
        if (null != mErrorPlayer) {
            mErrorPlayer.setOnPreparedListener(null);
            mErrorPlayer.setOnCompletionListener(null);
            mErrorPlayer.release();
            mErrorPlayer = null;
        }
    }

    public MediaPlayer createMedia(Context ctx, int id, int type) {
        MediaPlayer mMediaPlayer = null;
        try {
            // The descriptor points into the package file with an offset and length, which is why
            // setDataSource takes all three values.
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(id);
            if (afd == null) {
                return null;
            }

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            if (TYPE_MUSIC == type) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_BLUETOOTH_SCO);
            }
            // The descriptor may be closed once setDataSource returns. prepareAsync then prepares
            // the player in the background.
            afd.close();
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            mMediaPlayer = null;
        }
        return mMediaPlayer;
    }
}
