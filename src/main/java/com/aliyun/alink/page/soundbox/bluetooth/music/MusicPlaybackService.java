/*
 * Android service that owns one MediaPlayerController and one MediaTask built on it, and registers
 * itself with ALinkManager while it is alive. Its playback methods forward to MediaTask, so
 * controller work runs on MediaTask's worker thread. Controller events are passed on to a single
 * onMusicPlayEventListener. Both onCreate and onStartCommand build the media objects, guarded by
 * null checks, and onDestroy tears them down and unregisters the service.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.pal.business.ALinkManager;

public class MusicPlaybackService extends Service {

    private static String TAG = MusicPlaybackService.class.getSimpleName();

    private MediaPlayerController mMediaPlayerController;
    private MediaTask mMediaTask;
    private String mPlayerUrl;
    /**
     * A single listener slot: setting a new listener replaces the old one. It may be null, because
     * every forwarded callback checks it first.
     */
    private onMusicPlayEventListener mMusicPlayEventListener;

    public void setMusicPlayEventListener(onMusicPlayEventListener listener){
        mMusicPlayEventListener = listener;
    }

    public MusicPlaybackService() {

    }

    @Override
    public void onDestroy() {
        // Media is torn down before the service unregisters itself from ALinkManager.
        destroyMedia();
        ALinkManager.getInstance().setMusicPlaybackService(null);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        checkAndUpdateMedia();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        checkAndUpdateMedia();
        // START_STICKY lets the system recreate a killed service, which passes through
        // onStartCommand again and rebuilds whatever media objects are missing.
        return Service.START_STICKY;
    }

    /**
     * Repeated calls reuse existing objects, because createMedia builds only what is null; they
     * also re-register this same instance.
     */
    private void checkAndUpdateMedia() {
        createMedia();
        ALinkManager.getInstance().setMusicPlaybackService(this);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding to this service yields no interface.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }


    public void createMedia() {

        if (mMediaPlayerController == null) {
            mMediaPlayerController = new MediaPlayerController();
            mMediaPlayerController.setMediaPlayerListener(new MediaPlayerController.MediaPlayerListener() {
                @Override
                public void onMusicCompletion() {
                    // On completion the music release is queued on the worker thread before the
                    // listener is told.
                    destroyMusic();
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onPlayMusicComplete();
                }

                @Override
                public void onMusicPrepared(boolean isStart) {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onPlayMusicPrepared(isStart);
                }

                @Override
                public void onMusicError() {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onPlayMusicError();
                }

                @Override
                public void onMusicPosition(MediaPlayer mp, int position) {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onMusicPosition(mp, position);
                }

                @Override
                public void onMusicSeekCompletion(MediaPlayer mp) {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onMusicSeekCompletion(mp);
                }

                @Override
                public void onMusicDuration(MediaPlayer mp, int duration) {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onMusicDuration(mp, duration);
                }

                @Override
                public void onTTSCompletion(MediaPlayer mp) {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onTTSComplete();
                }

                @Override
                public void onTTSPrepared(MediaPlayer mp) {
                    if (mMusicPlayEventListener != null)
                        mMusicPlayEventListener.onTTSPrepared();
                }
            });
        }

        // The MediaTask is built after the controller so that it wraps the same controller this
        // service holds.
        if (mMediaTask == null) {
            mMediaTask = new MediaTask(mMediaPlayerController);
        }
    }

    private void destroyMedia() {
        if (mMediaPlayerController != null) {
            // The listener is cleared before the reference is dropped, so controller callbacks
            // that arrive later are not forwarded.
            mMediaPlayerController.setMediaPlayerListener(null);
            mMediaPlayerController = null;
        }

        if (mMediaTask != null) {
            // destroy quits the worker thread, which drops commands still queued there.
            mMediaTask.destroy();
        }
        mMediaTask = null;
    }

    /**
     * Reads controller state directly on the caller's thread, not through the queue, so a pause or
     * start still waiting in MediaTask does not show here yet.
     */
    public boolean isPause() {
        return mMediaPlayerController != null && mMediaPlayerController.isMusicPause();
    }

    public boolean isPlaying() {
        return mMediaPlayerController != null && mMediaPlayerController.isMusicPlaying();
    }

    public void playTTS(String url) {
        if (mMediaTask != null) {
            mMediaTask.playTTS(url);
        }
    }

    public void playTTSAndMusic(String ttsUrl, String musicUrl){
        if (mMediaTask != null){
            mMediaTask.playTTSAndMusic(ttsUrl,musicUrl);
        }
    }

    public void playMusic(String url) {
        LogUtils.debug(TAG, "media onPlayMusicPrepared mPlayUrl :" + url + " mMediaTask: " + mMediaTask);
        if (mMediaTask != null) {
            mMediaTask.playMusic(url);
        }
    }

    public void pauseMusic() {
        if (mMediaTask != null)
            mMediaTask.pause();
    }

    public void startMusic() {
        if (mMediaTask != null)
            mMediaTask.start(0);
    }

    public void removeStartMusic() {
        if (mMediaTask != null)
            mMediaTask.removeStartCmd();
    }

    public void startMusic(int delayTime) {
        if (mMediaTask != null)
            mMediaTask.start(delayTime);
    }

    public void seekMusicTo(int pos) {
        if (mMediaTask != null)
            mMediaTask.seekTo(pos);
    }

    /**
     * Also clears the stored URL right away, while the release itself runs later on the worker
     * thread.
     */
    public void destroyMusic() {
        if (mMediaTask != null)
            mMediaTask.release();
        mPlayerUrl = null;
    }

    public void stopMedia() {
        if (mMediaTask != null)
            mMediaTask.stopMedia();
    }

    public void releaseTTS(boolean state) {
        if (mMediaTask != null)
            mMediaTask.releaseTTS(state);
    }

    /**
     * Queues a start only if the controller reports music as paused at the moment of the call.
     */
    private void resumeMusic() {
        if (isPause()) {
            startMusic();
        }
    }

    public void pauseTTSOrMusic() {
        if (mMediaTask != null)
            mMediaTask.pauseTTSOrMusic();
    }

    public void startTTSOrMusic() {
        if (mMediaTask != null)
            mMediaTask.startTTSOrMusic();
    }

    public void resetTTSOrMusic() {
        if (mMediaTask != null)
            mMediaTask.resetTTSOrMusic();
    }

    /**
     * Callbacks relayed from MediaPlayerController.MediaPlayerListener. The TTS ones drop the
     * MediaPlayer argument, and onPlayMusicComplete arrives after the music release has been
     * queued.
     */
    public interface onMusicPlayEventListener {
        void onPlayMusicComplete();

        void onPlayMusicPrepared(boolean isStart);

        void onPlayMusicError();

        void onMusicPosition(MediaPlayer mp, int position);

        void onMusicDuration(MediaPlayer mp, int duration);

        void onMusicSeekCompletion(MediaPlayer mp);

        void onTTSComplete();

        void onTTSPrepared();
    }
}
