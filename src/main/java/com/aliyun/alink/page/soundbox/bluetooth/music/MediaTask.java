/*
 * Runs media commands one at a time on a background HandlerThread. Each public method packs a
 * command code and its argument into a Message and posts it to TaskHandler, which calls the
 * matching MediaPlayerController method on that thread, not on the caller's. The play, TTS, start
 * and seek methods first remove any copy of the same command still queued, so only the latest one
 * runs; pause, release, stop and the TTS-or-music commands queue every call. Playing music, alone
 * or after TTS, starts a progress poll that re-posts itself until release or stop-media removes
 * it.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.aliyun.alink.page.soundbox.bluetooth.tools.CommonHandler;

public class MediaTask implements CommonHandler.MessageHandler {
    //播放进度更新间隔
    private static final int MAX_POSITION_TIME = 1000;

    /**
     * Message.what codes, each matched by one case in TaskHandler; they only need to differ from
     * one another because they share one queue.
     */
    private static final int COMMAND_MUSIC_PLAY = 101; //播放音乐
    private static final int COMMAND_MUSIC_STOP = 102;
    private static final int COMMAND_MUSIC_START = 103;
    private static final int COMMAND_MUSIC_PAUSE = 104;
    private static final int COMMAND_MUSIC_RELEASE = 105; //释放音乐资源
    private static final int COMMAND_STOP_MEDIA = 106; //结束播放业务
    private static final int COMMAND_WAIT_MUSIC_PLAY = 107; //TTS播放完毕播放下一首音乐准备未完成
    private static final int COMMAND_TTS_PLAY = 108; //TTS播放
    private static final int COMMAND_TTS_MUSIC_PLAY = 109; //TTS + Music播放
    private static final int COMMAND_UPDATE_PROGRESS = 110; //更新播放进度
    private static final int COMMAND_SEEK_TO = 111; //滚动TTS或音乐
    private static final int COMMAND_TTS_RELEASE = 112; //释放TTS资源
    private static final int COMMAND_PAUSE_TTS_OR_MUSIC = 113; //暂停tts或者音乐
    private static final int COMMAND_START_TTS_OR_MUSIC = 114; //开始tts或者音乐
    private static final int COMMAND_RESET_TTS_OR_MUSIC = 115; //重置tts或者音乐状态

    private MediaPlayerController mMediaPlayerController;

    private TaskHandler mHandler;
    private HandlerThread mHandlerThread;
    private CommonHandler mUiHandler;
    /**
     * Suffix for worker thread names, starting at 0 and raised by changeThread, so threads are
     * named MediaTask-0, MediaTask-1 and so on.
     */
    private int mThreadCount;

    public MediaTask(MediaPlayerController mediaPlayerController) {
        mMediaPlayerController = mediaPlayerController;
        initHandler();
    }

    private void initHandler() {
        initThreadHandler("MediaTask-" + mThreadCount);
        mUiHandler = new CommonHandler(Looper.getMainLooper(), this);
    }

    /**
     * 开始一个新的音乐播放线程
     */
    public void changeThread() {
        // 线程+1
        mThreadCount++;
        // The old thread is quit before the new one is built. Quitting its looper drops any
        // commands still queued there, so pending plays, seeks or progress polls from the old
        // thread never run.
        cancel();
        initThreadHandler("MediaTask-" + mThreadCount);
    }

    /**
     * 初始化handler
     *
     * @param threadName 线程名称
     */
    private void initThreadHandler(String threadName) {
        mHandlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        // getLooper waits until the started thread has its looper ready, so mHandler can take
        // messages as soon as this returns.
        mHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    /**
     * 停止线程
     */
    private void cancel() {
        // The null check covers a cancel before any thread exists. Failures from quit or interrupt
        // are only printed, so onCancelled still runs.
        if (mHandlerThread != null && !mHandlerThread.isInterrupted()) {
            try {
                mHandlerThread.quit();
                mHandlerThread.interrupt();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCancelled();
    }

    /**
     * Hook for subclasses, run at the end of every cancel, both from changeThread and from
     * destroy; empty here.
     */
    protected void onCancelled() {

    }

    public void playTTS(String url) {
        if (mHandler != null) {
            Message message = new Message();
            message.what = COMMAND_TTS_PLAY;
            message.obj = url;
            // A TTS request that has not been handled yet is dropped in favour of this one, so
            // rapid calls play only the last URL.
            mHandler.removeMessages(COMMAND_TTS_PLAY);
            mHandler.sendMessage(message);
        }
    }

    public void playTTSAndMusic(String ttsUrl, String musicUrl) {
        if (mHandler != null) {
            // Both URLs travel together in one message obj and are unpacked in the
            // COMMAND_TTS_MUSIC_PLAY case.
            MusicParam musicParam = new MusicParam(ttsUrl,musicUrl);
            Message message = new Message();
            message.what = COMMAND_TTS_MUSIC_PLAY;
            message.obj = musicParam;
            mHandler.removeMessages(COMMAND_TTS_MUSIC_PLAY);
            mHandler.sendMessage(message);
        }
    }

    public void playMusic(String url) {
        if (mHandler != null) {
            // Readiness is checked at post time on the calling thread. If the player is not ready,
            // the URL is re-posted after 1000 ms as COMMAND_WAIT_MUSIC_PLAY, and that case calls
            // playMusic again on the worker thread, so the check repeats every second until the
            // controller can play.
            if (mMediaPlayerController.musicCanPlay()) {//播放器能播放音乐
                Message message = new Message();
                message.what = COMMAND_MUSIC_PLAY;
                message.obj = url;
                mHandler.removeMessages(COMMAND_MUSIC_PLAY);
                mHandler.sendMessage(message);
            } else {//播放器不能播放音乐
                // Removing any earlier pending wait first keeps at most one retry timer queued.
                mHandler.removeMessages(COMMAND_WAIT_MUSIC_PLAY);
                Message message = new Message();
                message.what = COMMAND_WAIT_MUSIC_PLAY;
                message.obj = url;
                int count = message.arg1;
                if (count <= 3) {
                    message.arg1 = count + 1;
                    mHandler.sendMessageDelayed(message, 1000);
                }
            }
        }
    }

    /**
     * A positive delayTime posts the start that many milliseconds later; zero or a negative value
     * posts it now. An earlier pending start is removed first, so start(3000) followed by start(0)
     * starts once, immediately.
     */
    public void start(int delayTime) {
        if (mHandler != null) {
            mHandler.removeMessages(COMMAND_MUSIC_START);
            if (delayTime > 0) {
                mHandler.sendEmptyMessageDelayed(COMMAND_MUSIC_START, delayTime);
            } else {
                mHandler.sendEmptyMessage(COMMAND_MUSIC_START);
            }
        }
    }

    /**
     * Cancels a start posted by start that has not fired yet; a start that was already handled is
     * unaffected.
     */
    public void removeStartCmd() {
        if (mHandler != null) {
            mHandler.removeMessages(COMMAND_MUSIC_START);
        }
    }

    /**
     * Pauses are queued without removing earlier ones, and they do not cancel a pending delayed
     * start, so a start posted with a delay still fires after this pause.
     */
    public void pause() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_MUSIC_PAUSE);
        }
    }

    public void seekTo(int pos) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = COMMAND_SEEK_TO;
            msg.arg1 = pos;
            // Only the newest seek is kept; an earlier one still waiting in the queue is replaced.
            mHandler.removeMessages(COMMAND_SEEK_TO);
            mHandler.sendMessage(msg);
        }
    }

    public void release() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_MUSIC_RELEASE);
        }
    }

    public void stopMedia() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_STOP_MEDIA);
        }
    }

    /**
     * The flag travels as arg1, 1 or 0, and the handler turns it back into a boolean with arg1==1.
     */
    public void releaseTTS(boolean state) {
        if (mHandler != null) {
            Message message = new Message();
            message.what = COMMAND_TTS_RELEASE;
            if (state) {
                message.arg1 = 1;
            } else {
                message.arg1 = 0;
            }
            mHandler.sendMessage(message);
        }
    }

    public void pauseTTSOrMusic(){
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_PAUSE_TTS_OR_MUSIC);
        }
    }

    public void startTTSOrMusic(){
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_START_TTS_OR_MUSIC);
        }
    }

    public void resetTTSOrMusic(){
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_RESET_TTS_OR_MUSIC);
        }
    }

    /**
     * Bound to the worker looper, so every case below runs on the background thread, in the order
     * the messages come due.
     */
    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // An exception from a controller call or a bad cast is caught and the message dropped,
            // so one failed command does not stop the worker thread and the next message is still
            // handled.
            try {
                switch (msg.what) {
                    case COMMAND_TTS_PLAY: {//播放TTS
                        if (mMediaPlayerController != null) {
                            mMediaPlayerController.playTTS((String) msg.obj);
                        }
                        break;
                    }
                    case COMMAND_TTS_MUSIC_PLAY: {//播放TTS后播放音乐
                        if (mMediaPlayerController != null) {
                            MusicParam ttsMusicParam = (MusicParam)msg.obj;
                            mMediaPlayerController.playTTSAndMusic(ttsMusicParam.mTTSUrl,ttsMusicParam.mMusicUrl);
                            // Removing before re-posting keeps exactly one progress poll pending,
                            // even when playback is requested again and again.
                            mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
                            mHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, MAX_POSITION_TIME);//更新播放进度
                        }
                        break;
                    }
                    case COMMAND_TTS_RELEASE: {//释放TTS资源
                        if (mMediaPlayerController != null) {
                            mMediaPlayerController.destroyTTS(msg.arg1==1);
                        }
                        break;
                    }
                    case COMMAND_WAIT_MUSIC_PLAY: {//等待播放，因为TTS后需要播放音乐
                        // Retry path: re-runs the readiness check with the same URL.
                        playMusic((String) msg.obj);
                        break;
                    }
                    case COMMAND_MUSIC_PLAY: {//播放音乐
                        if (mMediaPlayerController != null) {
                            mMediaPlayerController.playMusic((String) msg.obj);
                            mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
                            mHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, MAX_POSITION_TIME);//更新播放进度
                        }
                        break;
                    }
                    case COMMAND_MUSIC_PAUSE: {//暂停音乐
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.pauseMusic();
                        break;
                    }
                    case COMMAND_MUSIC_START: {//开始播放音乐
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.startMusic();
                        break;
                    }
                    case COMMAND_SEEK_TO: {//滚动音频或者tts
                        // seekTo keeps only the newest request queued, so a burst of seeks ends at
                        // the last position asked for.
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.seekMusicTo(msg.arg1);
                        break;
                    }
                    case COMMAND_MUSIC_STOP: {//停止音乐
                        break;
                    }
                    case COMMAND_MUSIC_RELEASE: {//释放资源
                        // Removing the pending poll ends the progress loop together with the music
                        // release.
                        mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.releaseMusic();
                        break;
                    }
                    case COMMAND_PAUSE_TTS_OR_MUSIC: {//暂停tts or 音乐
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.pauseTTSOrMusic();
                        break;
                    }
                    case COMMAND_START_TTS_OR_MUSIC: {//开始tts or 音乐
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.startTTSOrMusic();
                        break;
                    }
                    case COMMAND_RESET_TTS_OR_MUSIC: {//重置tts or 音乐状态
                        if (mMediaPlayerController != null)
                            mMediaPlayerController.resetTTSOrMusicState();
                        break;
                    }
                    case COMMAND_STOP_MEDIA: {//结束媒体播放业务
                        mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
                        if (mMediaPlayerController != null) {
                            mMediaPlayerController.releaseMusic();
                            // Tears down both music and TTS; passing true to destroyTTS matches
                            // releaseTTS(true).
                            mMediaPlayerController.destroyTTS(true);
                        }
                        break;
                    }
                    case COMMAND_UPDATE_PROGRESS: {//更新播放进度
                        if (mMediaPlayerController != null) {
                            // Each poll re-posts itself after MAX_POSITION_TIME. This makes a
                            // one-second loop that keeps running through pauses and ends only when
                            // a release, a stop-media or a thread quit removes it.
                            mMediaPlayerController.getMusicCurrentPosition();
                            mHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, MAX_POSITION_TIME);//更新播放进度
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                return;
            }

        }
    }

    /**
     * Required by CommonHandler.MessageHandler and left empty.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * After cancel quits the thread, mHandler is nulled, so every public command method fails its
     * null check and does nothing.
     */
    public void destroy() {
        cancel();
        mHandler = null;
        mUiHandler = null;
    }
}
