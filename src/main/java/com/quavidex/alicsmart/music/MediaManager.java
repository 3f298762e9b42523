/*
 * Routes playback commands from callers to one PlayerController, held by a shared instance that is
 * created lazily. After most state-changing commands it broadcasts an Intent with
 * Constants.ACTION_UPDATE_GUI through the application so that listeners can refresh. Until
 * setPlayerController is called, no command reaches a player, and the getters return defaults:
 * false, 0, null, a new empty list, "" or -1. Most commands are dropped silently while
 * CSmartApplication reports isAnimation(). pauseLocalMusic, setMusicList, reset, destoryMusic,
 * setMode and setMusicIndex skip that check.
 */
package com.quavidex.alicsmart.music;

import android.content.Intent;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.utils.Constants;

import java.util.ArrayList;

/**
 * 多媒体统一管理类
 */
public class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static MediaManager mIntance;
    /**
     * Injected from outside and null until setPlayerController runs, which is why every method
     * checks it first.
     */
    private PlayerController mPlayerController; // 播放器控制实例

    private void sendBrocast(Intent intent) {
        CSmartApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The previous controller, if any, is only dropped from this reference; nothing is stopped or
     * released here.
     */
    public void setPlayerController(PlayerController playerController) {
        mPlayerController = playerController;
    }

    public static MediaManager getInstance() {
        if (mIntance == null) {
            mIntance = new MediaManager();
        }
        return mIntance;
    }

    /**
     * Follows the cloud source when cloud music is on, unlike isLocalPlaying, which checks only
     * the local MediaPlayer.
     */
    public boolean isPlaying() {
        return mPlayerController != null ? mPlayerController.isPlaying() : false;
    }

    public boolean isLocalPlaying() {
        return mPlayerController != null ? mPlayerController.isLocalPlaying() : false;
    }

    /**
     * Preparation inside the controller is asynchronous, so the broadcast can reach the GUI before
     * the track has actually started.
     */
    public void playMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.playMusic();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void stopMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.stop();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * Resumes only from a TTS pause (state 103), so a pause made by the user stays in effect;
     * startMusicUser resumes unconditionally.
     */
    public void startMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.start();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void pauseMusic() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.pause();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void startMusicUser() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.startByUser();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }

    }

    public void pauseMusicUser() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.pauseByUser();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * Not blocked by the animation check, and the GUI update is broadcast even when no controller
     * is set.
     */
    public void pauseLocalMusic() {
        if (mPlayerController != null) {
            mPlayerController.localPause();
        }
        sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
    }


    /**
     * progress is in seconds; the controller multiplies it by 1000, so 90 seeks to 90000 ms.
     * Nothing is broadcast.
     */
    public void seekTo(int progress) {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.seekTo(progress);
        }
    }

    public void playPre() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.playPre();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void playNext() {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.playNext();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public int getCurPosition() {
        return mPlayerController != null ? mPlayerController.getCurrentPosition() : 0;
    }

    /**
     * Stores the cloud position in milliseconds; getCurPosition returns it rounded to whole
     * seconds.
     */
    public void setCurPosition(int progerss) {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.setCloudCurrentPosition(progerss);

        }
    }

    public MusicInfo getMusicInfo() {
        return mPlayerController != null ? mPlayerController.getMusicInfo() : null;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        if (mPlayerController != null) {
            mPlayerController.setMusicInfo(musicInfo);
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * The controller ignores a null or empty list and keeps the previous one.
     */
    public void setMusicList(ArrayList<MusicInfo> musicLists) {
        if (mPlayerController != null) {
            mPlayerController.setMusicList(musicLists);

        }
    }

    /**
     * With a controller this returns the controller's own list object, so changing it changes the
     * play list.
     */
    public ArrayList<MusicInfo> getMusicList() {
        return mPlayerController != null ? mPlayerController.getPlayList() : new ArrayList<MusicInfo>();
    }

    /**
     * Clears only the cloud track info and position, and only when cloud music is on; local
     * playback is untouched.
     */
    public void reset() {
        if (mPlayerController != null) {
            mPlayerController.releaseMedia();
        }
    }

    public void destoryMusic() {
        if (mPlayerController != null) {
            mPlayerController.destoryMedia();
        }
    }

    /**
     * 0 is list loop, 1 is random and 2 is single track, matching the controller's mode field.
     */
    public int getMode() {
        return mPlayerController != null ? mPlayerController.getMode() : 0;
    }

    public void setMode(int mode) {
        if (mPlayerController != null) {
            mPlayerController.setMode(mode);
        }
    }

    public String getCurMusicUrl() {
        return mPlayerController != null ? mPlayerController.getMusicUrl() : "";
    }

    public void setMusicIndex(int musicIndex) {
        if (mPlayerController != null) {
            mPlayerController.setMusicIndex(musicIndex);
        }
    }

    public int getMusicIndex() {
        // -1 when there is no controller or when cloud music is on.
        return mPlayerController != null ? mPlayerController.getMusicIndex() : -1;
    }
}
