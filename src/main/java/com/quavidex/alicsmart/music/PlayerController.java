/*
 * Plays a local track list through one android MediaPlayer, or forwards commands to ALinkManager
 * when the application's cloud-music flag is set. isCloud() is read again on every call, so the
 * same method can take either path. Each path has its own state code: 100 stopped, 101 playing,
 * 102 user pause, 103 TTS pause, and 104 TTS pause on top of a user pause. A TTS pause followed by
 * start therefore resumes only what was playing and keeps a user pause. playMusic prepares the
 * track at musicIndex asynchronously and chains to the next one from its completion listener, with
 * mode choosing that index.
 */
package com.quavidex.alicsmart.music;

import android.media.MediaPlayer;
import android.util.Log;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.utils.MusicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * 播放器控制类
 */
public class PlayerController {
    private static final String TAG = PlayerController.class.getSimpleName();
    private MediaPlayer mediaPlayer;


    private int cloudCurrentPosition;
    /**
     * Never reassigned in this class; setMusicList copies into it and getPlayList hands it out.
     */
    private ArrayList<MusicInfo> musiclists = new ArrayList<>();
    private int mCurrentPosition;
    private MusicInfo musicinfo;
    public int mode = 0; // 0 列表；1：随机 ；2：单曲
    /**
     * Starts at 0 and becomes -1 after destoryMedia; the readers check bounds instead of relying
     * on it being valid.
     */
    private int musicIndex;

    private int playState = 100;// 默认 100 停止 ；101播放； 102:用户暂停 ; 103:TTS暂停; 104:用户暂停时TTS暂停
    /**
     * Changed only on the cloud branches and by setMusicInfo.
     */
    private int playCloudState = 100;// 默认 100 停止 ；101播放； 102:用户暂停 ; 103:TTS暂停; 104:用户暂停时TTS暂停

    /**
     * Called after each track completes; set it before playback so the completion handler can
     * reach it.
     */
    private onMusicEventListener mMusicEventListener;

    public void setMusicEventListener(onMusicEventListener musicEventListener) {
        mMusicEventListener = musicEventListener;
    }


    private boolean isCloud() {
        return CSmartApplication.getInstance().getCloudMusic();
    }

    /**
     * 是否播放
     */
    public boolean isPlaying() {
        // In local mode the result is false when the list is empty or the index is past its end,
        // even if the player is running; for example, with 3 tracks and index 3 it returns false.
        return isCloud() ? ALinkManager.getInstance().isPlaying() : (musiclists.size() > 0 && musicIndex < musiclists.size()) ? (mediaPlayer != null ? mediaPlayer.isPlaying() : false) : false;
    }

    public boolean isLocalPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    /**
     * TTS 时 停止媒体播放
     */
    public void localPause() {
        // Handles only the local player, and only while it is actually playing: 101 becomes 103
        // with a real pause, and 102 becomes 104 so that start will not resume it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (playState == 101) {
                mediaPlayer.pause();
                playState = 103;
            } else if (playState == 102) {
                playState = 104;
            }
        }
    }

    /**
     * 播放
     */
    public void start() {
        // Acts only on TTS pauses. A state of 103 resumes playback, while 104 only goes back to
        // 102 without starting, so a pause made by the user survives the TTS interruption.
        if (isCloud()) {
            if (playCloudState == 103) {
                playCloudState = 101;
                ALinkManager.getInstance().releaseTTS(false);
                ALinkManager.getInstance().startMusic(0);
                ALinkManager.getInstance().adjustAudioManagerListener(true);
            } else if (playCloudState == 104) {
                playCloudState = 102;
            }
        } else {
            if (mediaPlayer != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (playState == 103 ) {
                    mediaPlayer.start();
                    MusicUtils.getInstance().adjustAudioManagerListener(true);
                    playState = 101;
                    ALinkManager.getInstance().releaseTTS(true);
                    ALinkManager.getInstance().destroyMusic();
                } else if (playState == 104) {
                    playState = 102;
                }
            }
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Mirrors start. Only a playing state (101) actually pauses and becomes 103; a user pause
        // (102) becomes 104.
        if (isCloud()) {
            if (playCloudState == 101) {
                ALinkManager.getInstance().pauseMusic();
                playCloudState = 103;
            } else if (playCloudState == 102) {
                playCloudState = 104;
            }
        } else {
            if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (mediaPlayer != null) {
                    if (playState == 101) {
                        mediaPlayer.pause();
                        playState = 103;
                    } else if (playState == 102) {
                        playState = 104;
                    }
                }
            }

        }
    }

    /**
     * 播放
     */
    public void startByUser() {
        // Sets state 101 and starts whatever the previous state was; there is no 103 or 104 check
        // as in start.
        if (isCloud()) {
            playCloudState = 101;
            ALinkManager.getInstance().adjustAudioManagerListener(true);
            ALinkManager.getInstance().releaseTTS(false);
            ALinkManager.getInstance().startMusic(0);
        } else {
            if (mediaPlayer != null && musiclists.size() > 0 && musicIndex < musiclists.size()) {
                MusicUtils.getInstance().adjustAudioManagerListener(true);
                mediaPlayer.start();
                playState = 101;
                ALinkManager.getInstance().releaseTTS(true);
                ALinkManager.getInstance().destroyMusic();
            }
        }
    }

    /**
     * 暂停
     */
    public void pauseByUser() {
        // Sets 102 without checking the previous state, so pausing twice changes nothing further.
        if (isCloud()) {
            playCloudState = 102;
            ALinkManager.getInstance().pauseMusic();
        } else {
            if (musiclists.size() > 0 && musicIndex < musiclists.size()) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    playState = 102;
                }
            }
        }
    }

    /**
     * 停止
     */
    public void stop() {
        // The cloud branch leaves playCloudState unchanged. The local branch releases the player
        // and sets it to null, so the next playMusic creates a new one.
        if (CSmartApplication.getInstance().getCloudMusic()) {
            ALinkManager.getInstance().destroyMusic();
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playState = 100;// 默认 100 停止 ；101播放； 102:用户暂停 ; 103:TTS暂停; 104:用户暂停时TTS暂停
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public int getCurrentPosition() {
        int curPosition = 0;
        if (isCloud()) {
            // The cloud position is held in milliseconds and rounded to the nearest second, so
            // 2500 gives 3 and 2499 gives 2.
            curPosition = (cloudCurrentPosition + 500) / 1000;
        } else {
            if (mediaPlayer != null) {
                // 四舍五入： 比如： 480 / 1000 = 0.48 =》0 《======》 499/1000 = 0.499 =》0
                int millisecond = mediaPlayer.getCurrentPosition();
                curPosition = (millisecond + 500) / 1000;
            }
        }

        return curPosition;
    }

    /**
     * 快进退
     */
    public void seekTo(int progress) {
        if (isCloud()) {
            ALinkManager.getInstance().seekTo(progress * 1000);
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress * 1000);
            }
        }
    }


    /**
     * Returns false and keeps the old list for null or empty input. musicIndex is not changed, so
     * it may now lie outside the new list; the reading methods check bounds.
     */
    public boolean setMusicList(ArrayList<MusicInfo> musiclist) {
        boolean isResult = false;
        if (musiclist != null && musiclist.size() > 0) {
            musiclists.clear();
            musiclists.addAll(musiclist);
            isResult = true;
        }
        return isResult;
    }

    public int getMusicIndex() {
        return isCloud() ? -1 : musicIndex;
    }

    /**
     * 第一次 加载 :播放;手机播放 停止
     */
    public void setMusicInfo(MusicInfo musicinfo) {
        // The stored info is returned only on the cloud branch of getMusicInfo; local mode derives
        // the track from the list and index.
        if (isCloud()) {
            playCloudState = 101;
        } else {
            playCloudState = 100;
        }
        this.musicinfo = musicinfo;
    }

    public MusicInfo getMusicInfo() {
        if (isCloud()) {
            return musicinfo;
        } else {
            return musiclists != null && musiclists.size() > 0 && musicIndex < musiclists.size() && musicIndex >= 0 ? musiclists.get(musicIndex) : null;
        }
    }


    /**
     * Only the local branch, after starting the new track, tells ALinkManager to release TTS and
     * destroy its music; playPre does not do this.
     */
    public void playNext() {

        if (isCloud()) {
            ALinkManager.getInstance().nextMusic();
        } else {
            if (musiclists.size() > 0) {
                setNextIndex();
                playMusic();
                ALinkManager.getInstance().releaseTTS(true);
                ALinkManager.getInstance().destroyMusic();
            }
        }
    }

    public void playPre() {
        if (isCloud()) {
            ALinkManager.getInstance().preMusic();
        } else {
            if (musiclists.size() > 0) {
                setPreIndex();
                playMusic();
            }
        }
    }

    /**
     * The player is released and dropped, and the index becomes -1, so playMusic plays nothing
     * until a valid index is set.
     */
    public void destoryMedia() {
        // Also resets mode to list loop (0) and clears the cloud position; playState is left as it
        // was.
        musicIndex = -1;
        musiclists.clear();
        musicinfo = null;
        mode = 0;
        cloudCurrentPosition = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * Has no effect in local mode.
     */
    public void releaseMedia() {
        if (isCloud()) {
            musicinfo = null;
            cloudCurrentPosition = 0;
        }
    }

    /**
     * Values other than 0, 1 and 2 are stored as given, and with them setNextIndex and setPreIndex
     * leave the index unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public String getMusicUrl() {
        // Returns "" rather than null when the index is out of range or the list is empty.
        return musiclists.size() > 0 && musicIndex < musiclists.size() && musicIndex >= 0 ? musiclists.get(musicIndex).getUrl() : "";
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<MusicInfo> getPlayList() {
        return musiclists;
    }

    /**
     * Value in milliseconds, as getCurrentPosition divides it by 1000.
     */
    public void setCloudCurrentPosition(int cloudCurrentPosition) {
        this.cloudCurrentPosition = cloudCurrentPosition;
    }

    // 播放当前索引对应的本地歌曲
    public void playMusic() {
        // Does not check the cloud flag; it always uses the local list and player.
        if (musiclists.size() > 0) {
            // A negative index (after destoryMedia) plays nothing.
            int nowPosition = musicIndex;
            int musicListSize = musiclists.size();
            if (nowPosition >= 0 && nowPosition < musicListSize) {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // Returns a reused player to the idle state, in which setDataSource is allowed
                    // again.
                    mediaPlayer.reset();
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.d(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
                            // In single-track mode the completion would replay the failing
                            // source at once, so the error is handled there; other modes go on
                            // to the next track.
                            return mode == 2;
                        }
                    });
                    // Captured as final so that onPrepared stores the duration on the track that
                    // was prepared, even if musicIndex changes meanwhile.
                    final MusicInfo info = musiclists.get(musicIndex);
                    try {
                        mediaPlayer.setDataSource(info.getUrl());
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "setDataSource IllegalStateException");
                    }
                    try {
                        // Returns at once; playback begins in onPrepared.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "prepareAsync IllegalStateException");
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Records the duration, in milliseconds, on the MusicInfo once it is
                            // known, and marks local state as playing.
                            mediaPlayer.start();
                            MusicUtils.getInstance().adjustAudioManagerListener(true);
                            playState = 101;
                            info.setDuration(mediaPlayer.getDuration());
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Single-track mode keeps the index and replays the same track; the
                            // other modes advance before the next playMusic.
                            if (mode != 2) {
                                setNextIndex();
                            }
                            playMusic();
                            mMusicEventListener.onPlayMusicComplete();
                        }
                    });
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }


    private void setPreIndex() {
        // Wraps to the last track, so with 5 tracks index 0 becomes 4. Random mode may pick the
        // current track again.
        if (mode == 0 || mode == 2) {// 列表循环
            musicIndex--;
            if (musicIndex < 0) {
                musicIndex = musiclists.size() - 1;
            }
        } else if (mode == 1 && musiclists.size() > 0) {
            Random random = new Random();
            musicIndex = random.nextInt(musiclists.size());
        }
    }

    private void setNextIndex() {
        // Wraps to the first track, so with 5 tracks index 4 becomes 0. An index of -1 becomes 0,
        // which makes playback possible again after destoryMedia.
        if (mode == 0 || mode == 2) {
            musicIndex++;
            if (musicIndex > musiclists.size() - 1) {
                musicIndex = 0;
            }
        } else if (mode == 1 && musiclists.size() > 0) {
            Random random = new Random();
            musicIndex = random.nextInt(musiclists.size());
        }
    }

    /**
     * 播放歌曲完成后Activity/Service接口回调
     */
    public interface onMusicEventListener {
        /**
         * Called after the next track has been queued for preparation, not after it starts.
         */
        void onPlayMusicComplete();
    }
}
