/*
 * Coordinates spoken-prompt (TTS) playback and music playback, forwarding player events to one
 * MediaPlayerListener. A plain MediaPlayer plays the prompt; music uses either a MediaPlayer or an
 * ExoHlsPlayer, chosen per URL in playMusic. Both kinds of player prepare asynchronously, so play
 * calls return before the prepared callbacks run. Pauses that arrive before preparation finishes
 * are recorded in mMusicState or mMediaTTSOrMusicState, and the prepared callbacks read them
 * later. mIsPlayTTSAndMusic lets a prompt's completion or error start mPlayUrl as music. Public
 * methods and player callbacks read and write the same fields without locking.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;

// 多媒体播放控制器
public class MediaPlayerController {

    /**
     * Tag passed to every LogUtils.debug call in this class.
     */
    private static final String TAG = "MediaPlayerController";
    // 多媒体播放状态
    private static final int MEDIA_STATUS_TTS = 201;
    private static final int MEDIA_STATUS_MUSIC = 202;
    private static final int MEDIA_STATUS_IDLE = 203;
    /**
     * Set to MUSIC when a music player is created, to TTS only in playTTSAndMusic, and to IDLE by
     * every release path.
     */
    private int mMediaStatus;

    // 音乐状态
    private static final int STATE_MUSIC_CREATE = 101;
    /**
     * PLAY is set in the prepared callbacks and means prepared but not started; START is set only
     * next to a real start() call.
     */
    private static final int STATE_MUSIC_PLAY = 102;
    private static final int STATE_MUSIC_START = 103;
    private static final int STATE_MUSIC_PAUSE = 104;
    private static final int STATE_MUSIC_DESTROY = 105;
    /**
     * Means a pause was requested before playback started. The prepared callbacks leave this value
     * in place, and startMusic later turns it into PAUSE.
     */
    private static final int STATE_PAUSE_MUSIC_NO_PREPARED = 106;
    /**
     * Starts at DESTROY, so musicCanPlay returns true before any music has been requested.
     */
    private int mMusicState = STATE_MUSIC_DESTROY;


    // TTS播放器
    private MediaPlayer mTTSPlayer;
    /**
     * May be null; every notification checks for null first.
     */
    private MediaPlayerListener mMediaPlayerListener;

    // 音乐播放器
    private MediaPlayer mMusicPlayer;

    // 音乐路径
    private String mPlayUrl;
    // 当前播放音乐的位置
    private int mCurrentPosition;
    // 音乐时长
    private int mDuration;

    private static final int STATUS_PLAYER_NORMAL = 301;
    private static final int STATUS_PLAYER_HLS = 302;
    /**
     * Decides which music player the start, pause and seek methods address; rewritten on each
     * playMusic call.
     */
    private int mPlayerStatus;
    private ExoHlsPlayer mExoPlayer;

    // 标识播放TTS和音乐
    private boolean mIsPlayTTSAndMusic = false;

    // TTS 和音乐播放状态
    private static final int STATE_INIT = 400;
    private static final int STATE_PAUSE_TTS = 401;
    private static final int STATE_PAUSE_TTS_EXE = 402;
    private static final int STATE_PAUSE_MUSIC = 403;
    private static final int STATE_PAUSE_EXO_MUSIC_EXE = 404;
    private static final int STATE_PAUSE_EXO_MUSIC = 405;
    private static final int STATE_PAUSE_MUSIC_EXE = 406;
    /**
     * Records what pauseTTSOrMusic did. The _EXE values mean a player was really paused and
     * startTTSOrMusic will restart it. The other values mean a pause was asked for while nothing
     * was playing, and a prepared callback converts them to _EXE.
     */
    private int mMediaTTSOrMusicState = STATE_INIT;


    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        this.mMediaPlayerListener = mediaPlayerListener;
    }

    // 播放器事件回调
    public interface MediaPlayerListener {

        void onTTSPrepared(MediaPlayer mp);

        void onTTSCompletion(MediaPlayer mp);

        /**
         * isPlay is false when a pending pause was recorded before preparation finished, and true
         * otherwise.
         */
        void onMusicPrepared(boolean isPlay);

        void onMusicCompletion();

        void onMusicSeekCompletion(MediaPlayer mp);

        void onMusicError();

        /**
         * Fires only when getMusicCurrentPosition is polled while music is in START.
         */
        void onMusicPosition(MediaPlayer mp, int position);

        /**
         * Fired from the MediaPlayer prepared callback, from startMusic, and on every
         * getMusicDuration call that has a positive duration.
         */
        void onMusicDuration(MediaPlayer mp, int duration);
    }

    /**
     * False only in CREATE and PLAY. DESTROY, START, PAUSE and PAUSE_MUSIC_NO_PREPARED all return
     * true.
     */
    public boolean musicCanPlay() {
        return !(STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState);
    }

    public boolean isMusicPlaying() {
        return STATE_MUSIC_START == mMusicState;
    }

    public boolean isMusicPause() {
        return STATE_MUSIC_PAUSE == mMusicState;
    }

    // 获取音乐当前播放进度
    public int getMusicCurrentPosition() {
        // Only in START is the player queried. Otherwise the cached value is returned: for
        // example, the position held at the last poll after a pause, or 0 after completion.
        if (isMusicPlaying()) {
            if (null != mMusicPlayer) {
                mCurrentPosition = mMusicPlayer.getCurrentPosition();
                if (null != mMediaPlayerListener && STATE_MUSIC_START == mMusicState) {
                    mMediaPlayerListener.onMusicPosition(mMusicPlayer, mCurrentPosition);
                }
            }
        }
        return mCurrentPosition;
    }

    // 获取音乐播放时长
    public int getMusicDuration() {
        // Replays the cached duration to the listener on every call once it is positive, but only
        // while a MediaPlayer exists.
        if (mDuration > 0 && null != mMediaPlayerListener && null != mMusicPlayer) {
            mMediaPlayerListener.onMusicDuration(mMusicPlayer, mDuration);
        }
        return mDuration;
    }

    // 暂停TTS或音乐
    public void pauseTTSOrMusic() {
        LogUtils.debug(TAG, "pauseTTSOrMusic");
        // A TTS player takes priority: while one exists, music is left untouched even if it is
        // playing.
        if (null != mTTSPlayer) {
            if (mTTSPlayer.isPlaying()) {
                LogUtils.debug(TAG, "pauseTTSOrMusic 1");
                mTTSPlayer.pause();
                mMediaTTSOrMusicState = STATE_PAUSE_TTS_EXE;
            } else {
                LogUtils.debug(TAG, "pauseTTSOrMusic 2");
                // The prompt is still preparing, so its prepared callback sees STATE_PAUSE_TTS,
                // pauses at once and changes the record to STATE_PAUSE_TTS_EXE.
                mMediaTTSOrMusicState = STATE_PAUSE_TTS;
            }
        } else {
            // Both players are checked, but playMusic releases both before creating one. If both
            // did exist, the MediaPlayer branch runs second and its state overwrites the first.
            if (null != mExoPlayer) {
                if (mExoPlayer.isPlaying()) {
                    mExoPlayer.pause();
                    mMusicState = STATE_MUSIC_PAUSE;
                    mMediaTTSOrMusicState = STATE_PAUSE_EXO_MUSIC_EXE;
                } else {
                    // Not playing covers both still preparing and already paused by the user. In
                    // the second case startTTSOrMusic does nothing for this value, so the music
                    // stays paused.
                    mMediaTTSOrMusicState = STATE_PAUSE_EXO_MUSIC;
                }
            }
            if (null != mMusicPlayer) {
                if (mMusicPlayer.isPlaying()) {
                    LogUtils.debug(TAG, "pauseTTSOrMusic 3");
                    mMusicPlayer.pause();
                    mMusicState = STATE_MUSIC_PAUSE;
                    mMediaTTSOrMusicState = STATE_PAUSE_MUSIC_EXE;
                } else {
                    LogUtils.debug(TAG, "pauseTTSOrMusic 4");
                    mMediaTTSOrMusicState = STATE_PAUSE_MUSIC;
                }
            }

        }
    }

    // 开始播放TTS或音乐
    public void startTTSOrMusic() {
        LogUtils.debug(TAG, "startTTSOrMusic");
        // Only the three _EXE values restart a player. STATE_PAUSE_TTS, STATE_PAUSE_MUSIC and
        // STATE_PAUSE_EXO_MUSIC are simply cleared below.
        switch (mMediaTTSOrMusicState) {
            case STATE_PAUSE_TTS_EXE:
                if (null != mTTSPlayer) {
                    LogUtils.debug(TAG, "startTTSOrMusic 1");
                    mTTSPlayer.start();
                }
                break;
            case STATE_PAUSE_MUSIC_EXE:
                if (null != mMusicPlayer) {
                    LogUtils.debug(TAG, "startTTSOrMusic 2");
                    mMusicPlayer.start();
                    mMusicState = STATE_MUSIC_START;
                }
                break;
            case STATE_PAUSE_EXO_MUSIC_EXE:
                if (null != mExoPlayer) {
                    LogUtils.debug(TAG, "startTTSOrMusic 3");
                    mExoPlayer.start();
                    mMusicState = STATE_MUSIC_START;
                }
                break;
        }
        // Cleared whatever the branch, so each pause and start pair stands alone.
        mMediaTTSOrMusicState = STATE_INIT;
    }


    /**
     * Guards seeking. CREATE and PAUSE_MUSIC_NO_PREPARED are excluded.
     */
    private boolean isMediaPrepared() {
        return (STATE_MUSIC_START == mMusicState || STATE_MUSIC_PAUSE == mMusicState || STATE_MUSIC_PLAY == mMusicState);
    }

    public void resetTTSOrMusicState() {
        mMediaTTSOrMusicState = STATE_INIT;
    }


    // 播放音乐
    public void playMusic(final String url) {
        LogUtils.debug(TAG, "playMusic url " + url);

        // Defaults to the MediaPlayer path on every call.
        mPlayerStatus = STATUS_PLAYER_NORMAL;
        mPlayUrl = url;
        // HLS detection needs API 16 or later; below that, every URL goes to MediaPlayer.
        if (Build.VERSION.SDK_INT >= 16) {
            if (!TextUtils.isEmpty(url)) {// 处理HLS 音频格式
                // Substring test on all-lower or all-upper extensions only. For example,
                // "x/list.M3U8?a=1" selects HLS, but "x/list.M3u8" does not.
                if (url.contains(".m3u8") || url.contains(".ts") || url.contains(".m3u") ||
                        url.contains(".M3U8") || url.contains(".TS") || url.contains(".M3U")) {
                    mPlayerStatus = STATUS_PLAYER_HLS;
                }
            }
        }
        // Drops any previous music before the new player is built. releaseMusic also clears
        // mMediaTTSOrMusicState, so a pause recorded before this call is forgotten.
        releaseMusic();
        try {
            // CREATE lets pauseMusic or pauseWhenTTS mark a pause that arrives before preparation.
            mMusicState = STATE_MUSIC_CREATE;
            if (STATUS_PLAYER_HLS == mPlayerStatus) {
                mExoPlayer = new ExoHlsPlayer();
                mMediaStatus = MEDIA_STATUS_MUSIC;
                mExoPlayer.setEventListener(new ExoHlsPlayer.OnEventPlayer() {
                    @Override
                    public void onPlayError() {
                        // Both players are released and the state becomes DESTROY before the
                        // listener hears about the error.
                        mCurrentPosition = 0;
                        releaseMusic();
                        if (null != mMediaPlayerListener) {
                            mMediaPlayerListener.onMusicError();
                        }
                    }

                    @Override
                    public void onPrepared() {
                        mCurrentPosition = 0;
                        // A pause arrived during preparation. The state stays
                        // PAUSE_MUSIC_NO_PREPARED and nothing is reported until startMusic runs.
                        if (STATE_PAUSE_MUSIC_NO_PREPARED != mMusicState) {
                            mMusicState = STATE_MUSIC_PLAY;
                            if (null != mMediaPlayerListener) {
                                // pauseTTSOrMusic ran while preparing. The listener is told not to
                                // play, and the record becomes _EXE so startTTSOrMusic will start
                                // the player.
                                if (STATE_PAUSE_EXO_MUSIC == mMediaTTSOrMusicState) {
                                    mMediaPlayerListener.onMusicPrepared(false);
                                    mMediaTTSOrMusicState = STATE_PAUSE_EXO_MUSIC_EXE;
                                } else {
                                    mMediaPlayerListener.onMusicPrepared(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompletion() {
                        mCurrentPosition = 0;
                        if (null != mMediaPlayerListener) {
                            mMediaPlayerListener.onMusicCompletion();
                        }
                    }
                });
                // Returns before preparation; results arrive through the event listener above.
                mExoPlayer.playUrl(url);
            } else {
                mMusicPlayer = new MediaPlayer();
                mMediaStatus = MEDIA_STATUS_MUSIC;
                mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mCurrentPosition = 0;
                        if (null != mMediaPlayerListener) {
                            mMediaPlayerListener.onMusicCompletion();
                        }
                    }
                });

                mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Releases before notifying, so a listener that calls playMusic from
                        // onMusicError starts from DESTROY.
                        mCurrentPosition = 0;
                        releaseMusic();
                        if (null != mMediaPlayerListener) {
                            mMediaPlayerListener.onMusicError();
                        }
                        return false;
                    }
                });

                mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mCurrentPosition = 0;
                        if (STATE_PAUSE_MUSIC_NO_PREPARED != mMusicState) {
                            mMusicState = STATE_MUSIC_PLAY;
                            if (null != mMediaPlayerListener) {
                                // Same deferred-pause handling as the HLS onPrepared, for the
                                // MediaPlayer path.
                                if (STATE_PAUSE_MUSIC == mMediaTTSOrMusicState) {
                                    mMediaPlayerListener.onMusicPrepared(false);
                                    mMediaTTSOrMusicState = STATE_PAUSE_MUSIC_EXE;
                                } else {
                                    mMediaPlayerListener.onMusicPrepared(true);
                                }
                            }

                            // Duration is read only here and in startMusic, once the player is
                            // prepared.
                            mDuration = mMusicPlayer.getDuration();
                            if (null != mMediaPlayerListener) {
                                mMediaPlayerListener.onMusicDuration(mp, mDuration);
                            }
                        }
                    }
                });

                mMusicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (null != mMediaPlayerListener) {
                            mMediaPlayerListener.onMusicSeekCompletion(mp);
                        }
                    }
                });
                // setDataSource can throw for a bad URL; the catch below releases the player and
                // reports onMusicError.
                mMusicPlayer.setDataSource(url);
                mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Asynchronous; the prepared or error listener fires later.
                mMusicPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // Any setup failure, e.g. a bad data source, releases both players and leaves the
            // state DESTROY, and is reported like a playback error.
            releaseMusic();
            if (null != mMediaPlayerListener) {
                mMediaPlayerListener.onMusicError();
            }
        }
    }


    // 拖动音乐播放进度
    public void seekMusicTo(int msec) {
        // Seeking applies only to the MediaPlayer path, and only after preparation; HLS playback
        // ignores it.
        if (null != mMusicPlayer) {
            if (isMediaPrepared()) {
                mMusicPlayer.seekTo(msec);
            }
        }
    }

    // 播放TTS
    public void playTTS(final String url) {
        // Discards any earlier prompt and resets mMediaTTSOrMusicState to INIT.
        destroyTTS(true);
        try {
            mTTSPlayer = new MediaPlayer();

            mTTSPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Order: release the prompt, notify, then chain music. If a playTTSAndMusic
                    // prompt was replaced by this one, the still-set flag makes this prompt's end
                    // start mPlayUrl.
                    destroyTTS(true);
                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onTTSCompletion(mp);
                    }
                    if (mIsPlayTTSAndMusic) {
                        mIsPlayTTSAndMusic = false;
                        playMusic(mPlayUrl);
                    }
                }
            });
            mTTSPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    destroyTTS(true);
                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onTTSCompletion(mp);
                    }
                    if (mIsPlayTTSAndMusic) {
                        mIsPlayTTSAndMusic = false;
                        playMusic(mPlayUrl);
                    }
                    return false;
                }
            });
            mTTSPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Music that is playing is paused so the prompt is heard alone. These
                    // callbacks do not resume it.
                    if (isMusicPlaying()) {
                        pauseWhenTTS();
                    }
                    // A pauseTTSOrMusic during preparation is applied here, and the record becomes
                    // _EXE so startTTSOrMusic can start the prompt.
                    if (STATE_PAUSE_TTS == mMediaTTSOrMusicState) {
                        mTTSPlayer.pause();
                        mMediaTTSOrMusicState = STATE_PAUSE_TTS_EXE;
                    } else {
                        mTTSPlayer.start();
                    }

                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onTTSPrepared(mp);
                    }
                }
            });
            mTTSPlayer.setDataSource(url);
            mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mTTSPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure here only releases the prompt; no listener call is made.
            destroyTTS(true);
        }
    }

    // 播放TTS，然后播放音乐
    public void playTTSAndMusic(final String ttsUrl, final String musicUrl) {
        // Stored so that a playTTS called later, while the chain flag is still set, plays this URL
        // when its prompt ends.
        mPlayUrl = musicUrl;
        destroyTTS(true);
        // Stops current music so the prompt plays alone; mMusicState becomes DESTROY if a music
        // player existed.
        releaseMusicNotChangeState();
        try {
            mIsPlayTTSAndMusic = true;
            mTTSPlayer = new MediaPlayer();

            mMediaStatus = MEDIA_STATUS_TTS;
            mTTSPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // This path does not call onTTSCompletion. The prompt's end goes straight to
                    // playMusic.
                    LogUtils.debug(TAG, "mTTSPlayer onCompletion musicUrl :" + musicUrl);
                    destroyTTS(true);
                    mIsPlayTTSAndMusic = false;
                    playMusic(musicUrl);
                }
            });
            mTTSPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.debug(TAG, "mTTSPlayer onError musicUrl :" + musicUrl);
                    destroyTTS(true);
                    mIsPlayTTSAndMusic = false;
                    playMusic(musicUrl);
                    return false;
                }
            });
            mTTSPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtils.debug(TAG, "mTTSPlayer onPrepared musicUrl :" + musicUrl);
                    if (isMusicPlaying()) {
                        pauseWhenTTS();
                    }
                    if (STATE_PAUSE_TTS == mMediaTTSOrMusicState) {
                        mTTSPlayer.pause();
                        mMediaTTSOrMusicState = STATE_PAUSE_TTS_EXE;
                    } else {
                        mTTSPlayer.start();
                    }
                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onTTSPrepared(mp);
                    }
                }
            });
            mTTSPlayer.setDataSource(ttsUrl);
            mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mTTSPlayer.prepareAsync();
        } catch (Exception e) {
            destroyTTS(true);
            // as on a TTS error, the music follows
            mIsPlayTTSAndMusic = false;
            playMusic(musicUrl);
        }
    }


    // 开始播放音乐
    public void startMusic() {
        // From PAUSE or PLAY, playback starts. From PAUSE_MUSIC_NO_PREPARED, it only moves to
        // PAUSE and gives the deferred prepared report, so a second startMusic is needed to start
        // playback.
        if (STATUS_PLAYER_HLS == mPlayerStatus) {
            if (null != mExoPlayer) {
                if (STATE_MUSIC_PAUSE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_MUSIC_START;
                    mExoPlayer.start();
                } else if (STATE_PAUSE_MUSIC_NO_PREPARED == mMusicState) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onMusicPrepared(false);
                    }
                }
            }
        } else {
            if (null != mMusicPlayer) {
                if (STATE_MUSIC_PAUSE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_MUSIC_START;
                    mMusicPlayer.start();
                } else if (STATE_PAUSE_MUSIC_NO_PREPARED == mMusicState) {
                    // Example: a pause during CREATE sets NO_PREPARED and the prepared callback
                    // then skips. This call becomes PAUSE, reports onMusicPrepared(false), then
                    // reads and reports the duration.
                    mMusicState = STATE_MUSIC_PAUSE;
                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onMusicPrepared(false);
                    }
                    mDuration = mMusicPlayer.getDuration();
                    if (null != mMediaPlayerListener) {
                        mMediaPlayerListener.onMusicDuration(mMusicPlayer, mDuration);
                    }
                }
            }
        }
    }

    // 暂停音乐
    public void pauseMusic() {
        // Any prompt is destroyed first. Its listeners are removed, so a music URL chained by
        // playTTSAndMusic is not started.
        destroyTTS(true);
        if (STATUS_PLAYER_HLS == mPlayerStatus) {
            if (null != mExoPlayer) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mExoPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    // Also taken from PLAY, where the player is already prepared; startMusic then
                    // handles it as a deferred prepare.
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        } else {
            if (null != mMusicPlayer) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mMusicPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        }
    }

    // 播放TTS时暂停音乐
    private void pauseWhenTTS() {
        // Same transitions as pauseMusic, but leaves the TTS player alone, because it is called
        // from the prompt's prepared callback.
        if (STATUS_PLAYER_HLS == mPlayerStatus) {
            if (null != mExoPlayer) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mExoPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        } else {
            if (null != mMusicPlayer) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mMusicPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        }
    }

    // 释放音乐播放器
    private void releaseMusicNotChangeState() {
        // Listeners are detached first so that reset and release raise no callbacks into this
        // controller.
        if (null != mMusicPlayer) {
            mMusicPlayer.setOnSeekCompleteListener(null);
            mMusicPlayer.setOnCompletionListener(null);
            mMusicPlayer.setOnPreparedListener(null);
            mMusicPlayer.setOnErrorListener(null);
            try {
                if (mMusicPlayer.isPlaying()) {
                    mMusicPlayer.pause();
                }
                mMusicPlayer.reset();
                mMusicPlayer.release();
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
                mMusicPlayer = null;
            }
            mMusicPlayer = null;
        }
        // Releases an HLS player too, so this method clears whichever music player exists.
        if (null != mExoPlayer) {
            try {
                mExoPlayer.release();
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
                mExoPlayer = null;
            }
            mExoPlayer = null;
        }
    }


    // 释放音乐播放器
    public void releaseMusic() {
        // Same teardown as releaseMusicNotChangeState, plus the reset of the pause record at the
        // end.
        if (null != mMusicPlayer) {
            mMusicPlayer.setOnSeekCompleteListener(null);
            mMusicPlayer.setOnCompletionListener(null);
            mMusicPlayer.setOnPreparedListener(null);
            mMusicPlayer.setOnErrorListener(null);
            try {
                if (mMusicPlayer.isPlaying()) {
                    mMusicPlayer.pause();
                }
                mMusicPlayer.reset();
                mMusicPlayer.release();
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
                mMusicPlayer = null;
            }
            mMusicPlayer = null;
        }
        if (null != mExoPlayer) {
            try {
                mExoPlayer.release();
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
                mExoPlayer = null;
            }
            mExoPlayer = null;
        }
        // Runs even when no player existed, so any recorded pause or resume is dropped.
        mMediaTTSOrMusicState = STATE_INIT;
    }

    // 释放TTS播放器
    public void destroyTTS(boolean isForceDestroy) {
        // With false, nothing happens while a TTS-then-music chain is pending. Every call inside
        // this class passes true.
        if (isForceDestroy || !mIsPlayTTSAndMusic) {
            if (null != mTTSPlayer) {
                mTTSPlayer.setOnCompletionListener(null);
                mTTSPlayer.setOnPreparedListener(null);
                mTTSPlayer.setOnErrorListener(null);
                try {
                    if (mTTSPlayer.isPlaying()) {
                        mTTSPlayer.pause();
                    }
                    mTTSPlayer.reset();
                    mTTSPlayer.release();
                    mMediaStatus = MEDIA_STATUS_IDLE;
                } catch (Exception e) {
                    mMediaStatus = MEDIA_STATUS_IDLE;
                }
                // Dropped whether or not release succeeded, so the next playTTS builds a fresh
                // player.
                mTTSPlayer = null;
            }
            // Clears music pause records too. For example, STATE_PAUSE_MUSIC_EXE is lost, so a
            // later startTTSOrMusic will not resume that music.
            mMediaTTSOrMusicState = STATE_INIT;
        }
    }
}
