/*
 * Runs a networked music player for one device. It fetches the channel list and track metadata
 * over HTTP, hands the returned speech (TTS) and music URLs to a MusicPlaybackService, and reports
 * play status, volume, duration and progress as hand-built JSON strings through an
 * onALinkStatusEventListener. Call setMusicPlaybackService, setAudioManager and
 * setOnALinkEventListener before startALinkPlayer; otherwise the playback callbacks, the focus
 * request and the token request are skipped. Remote commands come in through receiveDeviceCommand
 * and receiveRecMsg, which parse values into shared fields and then call executeCommand, which
 * reads those fields. Four pause flags decide whether music restarts when a TTS clip ends.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.soundbox.bluetooth.tools.HttpTool;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class BluetoothDeviceBusiness {
    public static final String TAG = "pal_buletooth";
    /**
     * Device id, set by startALinkPlayer and sent with every HTTP request and status message.
     */
    private String mUUID;
    private onMusicPlayEventListener mMusicPlayEventListener;
    private onALinkStatusEventListener mOnALinkEventListener;
    /**
     * Base for getPlayMeta requests in requestSong; getChannel builds its own full request string.
     */
    private static final String mPlayerControlHost = "https://iot.aliyun.com";
    private MusicPlaybackService mMusicPlaybackService;
    /**
     * Speech clip to play. Incoming commands overwrite it, and parseMusic overwrites it unless the
     * command brought its own TTS.
     */
    private String mTTSUrl;
    private String mPlayUrl;
    /**
     * Track length as "mm:ss" from the metadata, turned into milliseconds by getDuration.
     */
    private String mDuration;
    /**
     * Set from track metadata or from SetPlayMode. Only PLAY_MODE_SINGLE changes end-of-track
     * handling: the same URL is replayed instead of requesting the next track.
     */
    private int mPlayMode;
    private String mMusicInfo;
    /**
     * Volume on a 0–100 scale as reported to the service; setMusicVolume divides it by mVolFallOff
     * before it reaches the stream.
     */
    private int mCurrentVolume = 20;
    /**
     * Divisor from the 0–100 scale to stream steps; with 6.67, 100 maps to 100 / 6.67 ≈ 14.99,
     * which rounds to 15.
     */
    private float mVolFallOff = 6.67f;
    /**
     * Set from outside. While true, onTTSComplete does not restart music and isRecToPause reports
     * true.
     */
    private boolean mIsPauseBeforeRec = false;
    /**
     * Set by a remote pause; cleared by play, next, previous, channel switch, track completion and
     * resumeStartStatus.
     */
    private boolean mIsActivePause = false;// 区分是主动暂停还是被动暂停

    /**
     * Counter incremented by each status builder (updateALinkMsg, updatePlayMode, updateVolume)
     * and sent as "id" in getPlayMeta requests.
     */
    private int count;

    /**
     * Channel used by the next getPlayMeta request. It comes from saved preferences,
     * SwitchChannel, the music-channel fallback, or is set to 0 after a successful SwitchAudio
     * from speech.
     */
    private int mChannelId;
    /**
     * Track id. It is replaced by the "id" of each metadata response and saved together with the
     * channel.
     */
    private int mItemId;
    /**
     * Id of the last channel of type 6 in the list; used as the start channel when nothing is
     * saved.
     */
    private int mSubscriptionChannelId;
    /**
     * Id of the last channel of type 5; getMusicInfo falls back to it on codes 2014 and 2019.
     */
    private int mMusicChannelId;
    /**
     * Channel id to name, used to add channelName to each track's metadata.
     */
    private Map<Integer, String> mChannelMap;
    /**
     * Consecutive fallback retries in getMusicInfo; at most 3, reset to 0 by any successful
     * response.
     */
    private int mRequestCount;

    private static final int PLAY_MODE_NORMAL = 1;// 顺序播放
    private static final int PLAY_MODE_SINGLE = 4;// 单曲循环

    /**
     * Set on any focus loss and cleared on gain.
     */
    private boolean mMusicLossFocus;
    /**
     * Records that this class paused playback for a focus loss, so that regaining focus resumes
     * only what it paused.
     */
    private boolean mIsMusicLossFocusPause;
    /**
     * Kept in a field so that abandonAudioFocus gets the same instance that requestAudioFocus
     * registered.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            adjustAudioFocus(focusChange);
        }
    };
    private AudioManager mAudioManager;

    /**
     * Set by a remote pause; cleared by play, next, previous, channel switch, a successful
     * SwitchAudio from speech, and resumeStartStatus.
     */
    private boolean mIsRecToPause;

    /**
     * Clears all four pause flags, so the next onTTSComplete may restart music if no recognition
     * is running.
     */
    public void resumeStartStatus() {
        mIsRecToPause = false;
        mIsPauseTTSEnd = false;
        mIsPauseBeforeRec = false;
        mIsActivePause = false;
    }

    public boolean isActivePause() {
        return mIsActivePause;
    }

    public void setActivePause(boolean isActivePause) {
        mIsActivePause = isActivePause;
    }

    public void setPauseBeforeRec(boolean pauseBeforeRec) {
        mIsPauseBeforeRec = pauseBeforeRec;
    }

    public void setOnALinkEventListener(onALinkStatusEventListener OnALinkEventListener) {
        mOnALinkEventListener = OnALinkEventListener;
    }

    public void setAudioManager(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    public void setMusicPlaybackService(MusicPlaybackService musicPlaybackService) {
        mMusicPlaybackService = musicPlaybackService;
    }

    public void setMusicPlayEventListener(onMusicPlayEventListener onMusicPlayEventListener) {
        mMusicPlayEventListener = onMusicPlayEventListener;
    }

    /**
     * True while either a remote pause or a pause made before recognition is in effect.
     */
    public boolean isRecToPause() {
        return mIsRecToPause||mIsPauseBeforeRec;
    }

    /**
     * Fetches the channel list. On code 1000 it rebuilds the id-to-name map, picks the start
     * channel and item, and requests the first track with playType 1. Any other code, an empty
     * response or any exception ends the call quietly, and no track is requested.
     */
    private void getChannel() {
        String url = "https://iot.aliyun.com/device/audio/getChannel?uuid=" + mUUID + "&id=" + 0;
        try {
            String response = HttpTool.get(url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = JSONObject.parseObject(response).getJSONObject("result");
                int responseCode = result.getIntValue("code");
                if (1000 == responseCode) {
                    JSONArray channelId = result.getJSONArray("data");
                    if (null != channelId) {
                        // The map is cleared before refilling, so channels missing from the new
                        // list drop out.
                        if (mChannelMap == null) {
                            mChannelMap = new HashMap<>();
                        } else {
                            mChannelMap.clear();
                        }
                        for (int i = 0; i < channelId.size(); i++) {
                            JSONObject channelObject = channelId.getJSONObject(i);
                            if (null != channelObject) {
                                int channelType = channelObject.getIntValue("channelType");
                                int id = channelObject.getIntValue("id");
                                String name = channelObject.getString("name");
                                // If several channels share type 6 or 5, the later entry wins.
                                // Channels of every type go into the map.
                                if (channelType == 6) {
                                    mSubscriptionChannelId = id;
                                } else if (channelType == 5) {
                                    mMusicChannelId = id;
                                }
                                mChannelMap.put(id, name);
                            }
                        }
                    }
                    // The saved string is written by updateSharePreference after each track. If it
                    // cannot be parsed, mChannelId and mItemId keep their current values.
                    String params = MusicSharedPreference.getMusicPlayParams(mUUID);
                    if (TextUtils.isEmpty(params)) {
                        mChannelId = mSubscriptionChannelId;
                        mItemId = 0;
                    } else {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(params);
                            mChannelId = jsonObject.getIntValue("channelId");
                            mItemId = jsonObject.getIntValue("itemId");
                        } catch (Exception ignore) {

                        }
                    }
                    requestSong(1);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Registers the playback callbacks, requests audio focus, stores the device id, asks for a
     * speech token and loads channels, which starts the first track. With no playback service set,
     * no callbacks are registered.
     */
    public void startALinkPlayer(String uuid) {
        adjustAudioManagerListener(true);
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.setMusicPlayEventListener(new MusicPlaybackService.onMusicPlayEventListener() {
                @Override
                public void onPlayMusicComplete() {
                    LogUtils.debug(TAG, "media onPlayMusicComplete mPlayMode " + mPlayMode + " mPlayUrl :" + mPlayUrl + "mMusicPlaybackService : " + mMusicPlaybackService);
                    mCurrentProgress = 0;
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(102, 0);
                    }
                    // requestSong(3) sends currentPlayProgress as mCurrentProgress / 1000, and
                    // that value was just set to 0.
                    if (PLAY_MODE_SINGLE != mPlayMode) {
                        mIsPauseBeforeRec = false;
                        mIsActivePause = false;
                        requestSong(3);
                    } else {
                        if (null != mPlayUrl && mMusicPlaybackService != null) {
                            mMusicPlaybackService.playMusic(mPlayUrl);
                            if (null != mOnALinkEventListener) {
                                mOnALinkEventListener.sendMsg(updateALinkMsg(0));
                            }
                        }
                        // Answers a getDeviceStatusInfo call that arrived before any metadata was
                        // loaded.
                        if (mIsWaitGetDeviceStatus) {
                            mIsWaitGetDeviceStatus = false;
                            if (null != mOnALinkEventListener) {
                                mOnALinkEventListener.onDeviceStatusInfo(mMusicInfo);
                            }
                        }
                        if (null != mOnALinkEventListener) {
                            mOnALinkEventListener.sendMsg(updateDuration(getDuration(mDuration)));
                            mOnALinkEventListener.sendMsg(updateProgressTime(0));
                        }
                    }
                }

                @Override
                public void onPlayMusicPrepared(boolean isStart) {
                    LogUtils.debug(TAG, "media onPlayMusicPrepared mPlayUrl :" + mPlayUrl);
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(101, 0);
                    }
                    if (isStart) {
                        mMusicPlaybackService.startMusic();
                    } else {
                        mMusicPlaybackService.pauseMusic();
                    }
                }

                @Override
                public void onPlayMusicError() {
                    LogUtils.debug(TAG, "media onPlayMusicError mPlayUrl :" + mPlayUrl);
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(103, 0);
                    }
                    nextPlay();// errorSong
                }

                @Override
                public void onMusicPosition(MediaPlayer mp, int i) {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(105, i);
                    }

                    if (null != mOnALinkEventListener) {
                        // The position is stored only while the ALink listener is set; requestSong
                        // reads it for currentPlayProgress.
                        mCurrentProgress = i;
                        i = i / 1000;
                        if (i > 0 && i % 5 == 0) {
                            mOnALinkEventListener.sendMsg(updateProgressTime(i));
                        }
                    }
                }

                @Override
                public void onMusicDuration(MediaPlayer mp, int i) {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(104, i);
                    }

                    if (null != mOnALinkEventListener) {
                        mOnALinkEventListener.sendMsg(updateDuration(i));
                    }
                }

                @Override
                public void onMusicSeekCompletion(MediaPlayer mp) {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(106, 0);
                    }

                    if (null != mMusicPlaybackService) {
                        mMusicPlaybackService.startMusic();
                    }
                }

                @Override
                public void onTTSComplete() {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(107, 0);
                    }

                    if (null != mMusicPlaybackService && !SpeechManager.getInstance().isStartRecognize()
                            && !mIsPauseTTSEnd
                            && !mIsPauseBeforeRec
                    ) {
                        mMusicPlaybackService.startMusic();
                    }
                }

                @Override
                public void onTTSPrepared() {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(108, 0);
                    }
                }
            });
        }
        // The id is stored before updateToken and getChannel, because both put it into their
        // messages.
        mUUID = uuid;
        updateToken();
        getChannel();
    }

    /**
     * Asks for a speech-recognition token. The reply arrives as an AsrAuthToken attribute in
     * receiveDeviceCommand and is passed on by executeCommand.
     */
    public void updateToken() {
        if (null != mOnALinkEventListener) {
            mOnALinkEventListener.sendMsg(getASRToken());
        }
    }

    /**
     * Focus is given up before mAudioManager is cleared, because adjustAudioManagerListener does
     * nothing once the manager is null. Afterwards the setters must be called again before
     * startALinkPlayer.
     */
    public void stopALinkPlayer() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.stopMedia();
            mMusicPlaybackService.setMusicPlayEventListener(null);
            mMusicPlaybackService = null;
        }
        adjustAudioManagerListener(false);
        mOnALinkEventListener = null;
        mAudioManager = null;
    }

    /**
     * progress is in milliseconds; CMD_PROGRESS_TIME passes seconds × 1000.
     */
    public void seekTo(int progress) {
        if (null != mMusicPlaybackService) {
            mMusicPlaybackService.seekMusicTo(progress);
        }
    }

    /**
     * Saves {"channelId","itemId"} for this uuid; getChannel reads it back to resume on the next
     * start.
     */
    private void updateSharePreference(String uuid, int channelId, int itemId) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("itemId", itemId);

        JSONObject jsonObject = new JSONObject(params);
        MusicSharedPreference.setMusicPlayParams(uuid, jsonObject.toJSONString());
    }

    private boolean mIsWaitGetDeviceStatus;
    /**
     * Answers at once when metadata exists. Otherwise it sets a flag, and parseMusic or a
     * single-loop replay answers once a track is loaded.
     */
    public void getDeviceStatusInfo() {
        if (!TextUtils.isEmpty(mMusicInfo)) {
            if (null != mOnALinkEventListener) {
                mOnALinkEventListener.onDeviceStatusInfo(mMusicInfo);
            }
        } else {
            mIsWaitGetDeviceStatus = true;
        }
    }

    /**
     * cmd is sent as playType. Callers use 1 for start, 2 for a switch, 3 for end of track, 4 for
     * next and 5 for previous. The start request leaves out version and progress. Other requests
     * add currentPlayProgress in whole seconds (83500 ms gives 83) and currentItemId, which equals
     * itemId.
     */
    private void requestSong(int cmd) {
        String url;
        if (1 == cmd) {
            url = mPlayerControlHost + "/device/audio/getPlayMeta" + "?needTTS=true&needErrorTTS=true" +
                    "&uuid=" + mUUID +
                    "&channelId=" + mChannelId +
                    "&itemId=" + mItemId +
                    "&playType=" + cmd +
                    "&id=" + count;
        } else {
            url = mPlayerControlHost + "/device/audio/getPlayMeta" + "?needTTS=true&needErrorTTS=true" +
                    "&uuid=" + mUUID +
                    "&channelId=" + mChannelId +
                    "&itemId=" + mItemId +
                    "&playType=" + cmd +
                    "&id=" + count +
                    "&version=" + "1.0.0" +
                    "&currentPlayProgress=" + mCurrentProgress / 1000 +
                    "&currentItemId=" + mItemId;
        }
        getMusicInfo(url);
    }

    /**
     * Code 1000 loads the track. Codes 2014 and 2019 retry on the music channel from item 0, up to
     * three times in a row. Each retry is a nested call, so onMusicInfo fires once per level,
     * innermost first. responseCode stays 0 if the response is empty or parsing fails before the
     * code is read.
     */
    private void getMusicInfo(String url) {
        int responseCode = 0;
        try {
            String response = HttpTool.get(url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = JSONObject.parseObject(response).getJSONObject("result");
                responseCode = result.getIntValue("code");
                if (1000 == responseCode) {// success
                    // Resetting the counter here gives later failures three fresh retries.
                    mRequestCount = 0;
                    JSONObject data = result.getJSONObject("data");
                    parseMusic(data, false);

                } else if ((2014 == responseCode
                        || 2019 == responseCode) && mRequestCount < 3) {
                    // Example: the first 2014 raises the count to 1 and requests playType 1 on the
                    // music channel. Once the count reaches 3, a further error code is only
                    // reported.
                    mRequestCount++;
                    mChannelId = mMusicChannelId;
                    mItemId = 0;
                    requestSong(1);
                }
            }
            if (null != mMusicPlayEventListener) {
                mMusicPlayEventListener.onMusicInfo(responseCode, mMusicInfo);
            }
        } catch (Exception e) {
            if (null != mMusicPlayEventListener) {
                mMusicPlayEventListener.onMusicInfo(responseCode, mMusicInfo);
            }
        }
    }

    /**
     * "00" to "09" are matched directly; anything else goes through Integer.parseInt, whose
     * NumberFormatException is caught by getDuration.
     */
    private int getIntValue(String value) {
        int result;
        if ("00".equals(value)) {
            result = 0;
        } else if ("01".equals(value)) {
            result = 1;
        } else if ("02".equals(value)) {
            result = 2;
        } else if ("03".equals(value)) {
            result = 3;
        } else if ("04".equals(value)) {
            result = 4;
        } else if ("05".equals(value)) {
            result = 5;
        } else if ("06".equals(value)) {
            result = 6;
        } else if ("07".equals(value)) {
            result = 7;
        } else if ("08".equals(value)) {
            result = 8;
        } else if ("09".equals(value)) {
            result = 9;
        } else {
            result = Integer.parseInt(value);
        }
        return result;
    }

    /**
     * Converts "mm:ss" to milliseconds: "03:25" gives 3 × 60000 + 25 × 1000 = 205000. A null
     * string or any string that does not split into exactly two parts gives 0. A part that fails
     * to parse skips the assignment, so the result is also 0.
     */
    private int getDuration(String duration) {
        int durationMs = 0;
        try {
            int min = 0;
            int second = 0;
            if (null != duration) {
                String[] value = duration.split(":");
                if (null != value) {
                    if (value.length == 2) {
                        min = getIntValue(value[0]);
                        second = getIntValue(value[1]);
                    }
                }
                durationMs = min * 60 * 1000 + second * 1000;
            }
        } catch (Exception ignore) {

        }
        return durationMs;
    }

    //处理歌曲url
    private void parseMusic(JSONObject data, boolean hasTts) {
        if (null != data) {
            String channelName = "";
            if (null != mChannelMap) {
                // HashMap.get gives null when the id is not in the map, so channelName can be
                // null.
                channelName = mChannelMap.get(mChannelId);
            }
            data.put("channelId", mChannelId);
            data.put("channelName", channelName);
            mPlayUrl = data.getString("playUrl");
            if (!hasTts) {
                mTTSUrl = data.getString("ttsUrl");
            }
            mPlayMode = data.getIntValue("playMode");
            mItemId = data.getIntValue("id");
            mDuration = data.getString("duration");
            // Blanked only after mPlayUrl has been read from it.
            data.put("playUrl", "");
            mMusicInfo = data.toJSONString();
        }

        // When data is null, the previous mPlayUrl and mTTSUrl are used again.
        if (!TextUtils.isEmpty(mTTSUrl)) {
            if (null != mPlayUrl && mMusicPlaybackService != null) {
                mMusicPlaybackService.playTTSAndMusic(mTTSUrl, mPlayUrl);
                if (null != mOnALinkEventListener) {
                    mOnALinkEventListener.sendMsg(updateALinkMsg(0));
                }
            }
        } else if (null != mPlayUrl && mMusicPlaybackService != null) {
            mMusicPlaybackService.playMusic(mPlayUrl);
            if (null != mOnALinkEventListener) {
                mOnALinkEventListener.sendMsg(updateALinkMsg(0));
            }
        }

        if (mIsWaitGetDeviceStatus) {
            mIsWaitGetDeviceStatus = false;
            if (null != mOnALinkEventListener) {
                mOnALinkEventListener.onDeviceStatusInfo(mMusicInfo);
            }
        }

        if (null != mOnALinkEventListener) {
            mOnALinkEventListener.sendMsg(updateDuration(getDuration(mDuration)));
            mOnALinkEventListener.sendMsg(updateProgressTime(0));
        }
        // Saved so that the next startALinkPlayer resumes on this channel and item.
        updateSharePreference(mUUID, mChannelId, mItemId);
    }

    /**
     * Last status sent by updateALinkMsg (0 playing, 1 paused, 2 stopped); volume and play-mode
     * messages repeat it.
     */
    private int mCurrentPlayStatus;
    private int mCurrentProgress;
    /**
     * Seek target in seconds from SeekProgressTime.
     */
    private int mProgressTime;
    /**
     * Token lifetime in milliseconds, derived in receiveDeviceCommand.
     */
    private int mExpireTime;
    private String mToken;
    /**
     * Builds a message with PlayStatus, RunningAudioInfo and SoundVolume, all with one timestamp
     * in epoch seconds. mMusicInfo is inserted unquoted as a JSON object; if it is null, string
     * concatenation writes the literal null.
     */
    private String updateALinkMsg(int status) {
        count++;
        mCurrentPlayStatus = status;
        long when = System.currentTimeMillis() / 1000;
        return "{" +
                "\"attrSet\":[" +
                "\"PlayStatus\"," +
                "\"RunningAudioInfo\"," +
                "\"SoundVolume\"" +
                "]," +
                "\"RunningAudioInfo\":{" +
                "\"when\":\"" + when + "\"," +
                "\"value\":" + mMusicInfo +
                "}," +
                "\"SoundVolume\":{" +
                "\"when\":\"" + when + "\"," +
                "\"value\":\"" + mCurrentVolume + "\"" +
                "}," +
                "\"uuid\":\"" + mUUID + "\"," +
                "\"PlayStatus\":{" +
                "\"when\":\"" + when + "\"," +
                "\"value\":\"" + status + "\"" +
                "}" +
                "}";
    }

    /**
     * Writes mPlayMode into the stored metadata, then sends the same three attributes with the
     * last play status. Any exception, for example when no metadata has been loaded yet, makes it
     * return null, and the caller sends that null.
     */
    private String updatePlayMode() {
        String msg = null;
        try {
            count++;
            long when = System.currentTimeMillis() / 1000;
            JSONObject infoJsonObject = JSONObject.parseObject(mMusicInfo);//playMode
            infoJsonObject.put("playMode", mPlayMode);
            mMusicInfo = infoJsonObject.toJSONString();
            msg = "{" +
                    "\"attrSet\":[" +
                    "\"PlayStatus\"," +
                    "\"RunningAudioInfo\"," +
                    "\"SoundVolume\"" +
                    "]," +
                    "\"RunningAudioInfo\":{" +
                    "\"when\":\"" + when + "\"," +
                    "\"value\":" + mMusicInfo +
                    "}," +
                    "\"SoundVolume\":{" +
                    "\"when\":\"" + when + "\"," +
                    "\"value\":\"" + mCurrentVolume + "\"" +
                    "}," +
                    "\"uuid\":\"" + mUUID + "\"," +
                    "\"PlayStatus\":{" +
                    "\"when\":\"" + when + "\"," +
                    "\"value\":\"" + mCurrentPlayStatus + "\"" +
                    "}" +
                    "}";
        } catch (Exception ignore) {

        }
        return msg;
    }

    /**
     * progressTime is in seconds; "when" is fixed at "0".
     */
    private String updateProgressTime(int progressTime) {
        return "{" +
                "\"ProgressTime\":{" +
                "\"when\":\"0\"" +
                "," +
                "\"value\":\"" + progressTime + "\"" +
                "}" +
                "}";
    }

    /**
     * Takes milliseconds and sends whole seconds: 205000 gives "205".
     */
    private String updateDuration(int duration) {
        return "{" +
                "\"PlayDuration\":{" +
                "\"when\":\"0\"" +
                "," +
                "\"value\":{" +
                "\"duration\":\"" + (duration / 1000) + "\"" +
                "}" +
                "}" +
                "}";
    }

    /**
     * RequestId is the current epoch second; the duration field is fixed at "3.0".
     */
    private String getASRToken() {
        long duration = System.currentTimeMillis() / 1000;
        return "{" +
                "\"GetAsrAuthToken\":{" +
                "\"when\":\"0\"" +
                "," +
                "\"value\":{" +
                "\"duration\":\"3.0\"" +
                "," +
                "\"RequestId\":\"" + duration + "\"" +
                "}" +
                "}" +
                "}";
    }

    /**
     * Reports status 1 (paused) without touching playback.
     */
    public void sendPauseMusicMsg() {
        if (null != mOnALinkEventListener) {
            mOnALinkEventListener.sendMsg(updateALinkMsg(1));
        }
    }

    /**
     * Reports status 0 (playing) without touching playback.
     */
    public void sendStartMusicMsg() {
        if (null != mOnALinkEventListener) {
            mOnALinkEventListener.sendMsg(updateALinkMsg(0));
        }
    }

    /**
     * Clears only the pre-recognition and active-pause flags, then requests playType 4.
     */
    public void nextPlay() {
        mIsPauseBeforeRec = false;
        mIsActivePause = false;
        requestSong(4);
    }

    /**
     * Same as nextPlay but requests playType 5.
     */
    public void prePlay() {
        mIsPauseBeforeRec = false;
        mIsActivePause = false;
        requestSong(5);
    }

    /**
     * Stores the volume clamped to 0–100 for later status messages and sends the value passed in.
     * It does not change the local stream volume.
     */
    public void updateServerVolume(int drgVolume) {
        mCurrentVolume = drgVolume;
        if (mCurrentVolume < 0) {
            mCurrentVolume = 0;
        } else if (mCurrentVolume > 100) {
            mCurrentVolume = 100;
        }
        if (null != mOnALinkEventListener) {
            mOnALinkEventListener.sendMsg(updateVolume(drgVolume));
        }
    }

    /**
     * Reports only SoundVolume and the uuid.
     */
    private String updateVolume(int drgVolume) {
        count++;
        long when = System.currentTimeMillis() / 1000;
        return "{" +
                "\"attrSet\":[" +
                "\"SoundVolume\"" +
                "]" +
                "," +
                "\"SoundVolume\":{" +
                "\"when\":\"" + when + "\"," +
                "\"value\":\"" + drgVolume + "\"" +
                "}" +
                "," +
                "\"uuid\":\"" + mUUID + "\"" +
                "}";
    }

    /**
     * Parses a speech-recognition result and acts on it. Returns true when a TTS URL was found or
     * PlayControl is 3 or 4. Because commandList is read before ttsUrl, cmd holds whichever was
     * parsed last: when both are present, the TTS entry decides the action. A SwitchAudio entry in
     * serviceDataMap takes priority over both. Any exception stops parsing and returns the flag as
     * it stands.
     */
    public boolean receiveRecMsg(String message) {
        boolean hasTTS = false;
        try {
            JSONObject jsonObject = JSONObject.parseObject(message);
            if (null != jsonObject) {
                JSONArray commandList = jsonObject.getJSONArray("commandList");
                JSONObject serviceDataMap = jsonObject.getJSONObject("serviceDataMap");
                JSONArray ttsUrl = jsonObject.getJSONArray("ttsUrl");

                JSONObject switchAudio = null;
                int cmd = 0;
                int code = 0;
                boolean hasCmd = false;
                boolean isSwitchAudio = false;
                boolean isTTSSpeak = false;
                if (null != commandList && commandList.size() > 0) {
                    for (int i = 0; i < commandList.size(); i++) {
                        // jsonObject is reused for each command; the outer message is no longer
                        // needed.
                        jsonObject = JSONObject.parseObject(commandList.getString(i));
                        if (jsonObject.containsKey("PlayControl")) {
                            JSONObject playControl = jsonObject.getJSONObject("PlayControl");
                            mPlayControl = Integer.parseInt(playControl.getString("value"));
                            mTTSUrl = playControl.getString("url");
                            if (!TextUtils.isEmpty(mTTSUrl) || mPlayControl == 3 || mPlayControl == 4) {
                                hasTTS = true;
                            }
                            hasCmd = true;
                            cmd = CMD_PLAY_CONTROL;
                        } else if (jsonObject.containsKey("SoundVolume")) {
                            JSONObject soundVolume = jsonObject.getJSONObject("SoundVolume");
                            mCurrentVolume = Integer.parseInt(soundVolume.getString("value"));
                            mTTSUrl = soundVolume.getString("url");
                            if (!TextUtils.isEmpty(mTTSUrl)) {
                                hasTTS = true;
                            }
                            hasCmd = true;
                            cmd = CMD_VOLUME_CONTROL;
                        }
                    }
                }
                if (null != ttsUrl && ttsUrl.size() > 0) {
                    for (int i = 0; i < ttsUrl.size(); i++) {
                        jsonObject = JSONObject.parseObject(ttsUrl.getString(i));
                        mTTSUrl = jsonObject.getString("tts_url");
                        if (!TextUtils.isEmpty(mTTSUrl)) {
                            hasTTS = true;
                        }
                        isTTSSpeak = true;
                        cmd = CMD_TTS_SPEAK;
                    }
                }
                if (null != serviceDataMap) {
                    switchAudio = serviceDataMap.getJSONObject("SwitchAudio");
                    if (null != switchAudio) {
                        code = switchAudio.getIntValue("codeId");
                        // On success the remote pause is lifted and the channel becomes 0 before
                        // parseMusic, so channel 0 is what gets saved and reported.
                        if (1000 == code) {
                            mIsRecToPause = false;
                            mChannelId = 0;
                        }
                        isSwitchAudio = true;
                    }
                }
                if (isSwitchAudio) {
                    if (1000 == code) {
                        JSONObject data = switchAudio.getJSONObject("data");
                        // If a ttsUrl array was present, its URL is kept and played before the new
                        // track.
                        parseMusic(data, isTTSSpeak);
                    }
                    if (null != mMusicPlayEventListener) {
                        mMusicPlayEventListener.onMusicInfo(code, mMusicInfo);
                    }
                } else if (hasCmd) {
                    executeCommand(cmd);
                } else if (isTTSSpeak) {
                    executeCommand(cmd);
                }
            }
        } catch (Exception ignore) {

        }
        return hasTTS;
    }

    private int mPlayControl;
    /**
     * The getDeviceStatus method is answered directly. Otherwise params.attrSet is scanned in
     * order. PlayControl, SoundVolume and TTS_Speak stop the scan at once. The other attributes
     * let it continue, so a later one can replace cmd. With no known attribute cmd stays -1 and
     * executeCommand does nothing.
     */
    public void receiveDeviceCommand(String message) {
        LogUtils.debug(TAG, "receiveDeviceCommand: " + message);
        try {
            if (!TextUtils.isEmpty(message)) {
                int cmd = -1;
                // Cleared first, so a command without a url plays no speech left over from an
                // earlier command.
                mTTSUrl = null;
                JSONObject jsonObject = JSONObject.parseObject(message);
                String action = jsonObject.getString("method");
                if ("getDeviceStatus".equalsIgnoreCase(action)) {
                    getDeviceStatusInfo();
                    return;
                }
                jsonObject = jsonObject.getJSONObject("params");
                JSONArray attrSet = jsonObject.getJSONArray("attrSet");
                for (int i = 0; i < attrSet.size(); i++) {
                    if ("PlayControl".equals(attrSet.getString(i))) {
                        JSONObject playControl = jsonObject.getJSONObject("PlayControl");
                        mPlayControl = Integer.parseInt(playControl.getString("value"));
                        mTTSUrl = playControl.getString("url");
                        cmd = CMD_PLAY_CONTROL;
                        break;
                    } else if ("SoundVolume".equals(attrSet.getString(i))) {
                        JSONObject soundVolume = jsonObject.getJSONObject("SoundVolume");
                        mCurrentVolume = soundVolume.getIntValue("value");
                        mTTSUrl = soundVolume.getString("url");
                        cmd = CMD_VOLUME_CONTROL;
                        break;
                    } else if ("TTS_Speak".equals(attrSet.getString(i))) {
                        JSONObject ttsSpeak = jsonObject.getJSONObject("TTS_Speak");
                        mTTSUrl = ttsSpeak.getString("value");
                        cmd = CMD_TTS_SPEAK;
                        break;
                    }  else if ("SwitchChannel".equals(attrSet.getString(i))) {
                        if (null != mMusicPlaybackService) {
                            // Called before the channel is changed and the new track requested.
                            mMusicPlaybackService.removeStartMusic();
                        }
                        JSONObject switchChannel = jsonObject.getJSONObject("SwitchChannel");
                        mChannelId = Integer.parseInt(switchChannel.getString("value"));
                        cmd = CMD_SWITCH_CHANNEL;
                    } else if ("SwitchAudio".equals(attrSet.getString(i))) {
                        // Uses the same path as a channel switch: requestSong(2) with the current
                        // channel and the new item.
                        JSONObject switchAudio = jsonObject.getJSONObject("SwitchAudio");
                        mItemId = Integer.parseInt(switchAudio.getString("value"));
                        cmd = CMD_SWITCH_CHANNEL;
                    } else if ("SetPlayMode".equals(attrSet.getString(i))) {
                        JSONObject playMode = jsonObject.getJSONObject("SetPlayMode");
                        mPlayMode = Integer.parseInt(playMode.getString("value"));
                        cmd = CMD_PLAY_MODE;
                    } else if ("SeekProgressTime".equals(attrSet.getString(i))) {
                        JSONObject progressTime = jsonObject.getJSONObject("SeekProgressTime");
                        mProgressTime = Integer.parseInt(progressTime.getString("value"));
                        cmd = CMD_PROGRESS_TIME;
                    } else if ("AsrAuthToken".equals(attrSet.getString(i))) {
                        JSONObject authToken = jsonObject.getJSONObject("AsrAuthToken");
                        JSONObject value = authToken.getJSONObject("value");
                        mToken = value.getString("token");
                        mExpireTime = value.getIntValue("expire");
                        mExpireTime = mExpireTime - 100;
                        mExpireTime = mExpireTime * 1000;
                        if (mExpireTime < 0) {
                            mExpireTime = 3600000;
                        }
                        cmd = CMD_GET_TOKEN;
                    }
                }
                executeCommand(cmd);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Sets the volume locally and reports it through the normal volume path.
     */
    public void setVolume(int volume) {
        mCurrentVolume = volume;
        // a local change carries no speech, so an earlier command's URL is not played again
        mTTSUrl = null;
        executeCommand(CMD_VOLUME_CONTROL);
    }

    /**
     * Acts on the values parsed into fields. Codes that match no case, such as -1, do nothing.
     */
    private void executeCommand(int cmd) {
        switch (cmd) {
            case CMD_PLAY_CONTROL:
                // Status 1 is reported before playback pauses; the reply speech, if any, plays
                // after the flags are set.
                if (ALINK_PLAY_CONTROL_PAUSE == mPlayControl) {
                    mIsRecToPause = true;
                    if (null != mOnALinkEventListener) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(1));
                    }
                    if (mMusicPlaybackService != null && mMusicPlaybackService.isPlaying()) {
                        mMusicPlaybackService.pauseMusic();
                    }
                    mIsPauseTTSEnd = true;// 防止tts播放完后，强制起音乐
                    mIsActivePause = true;
                    if (!TextUtils.isEmpty(mTTSUrl) && mMusicPlaybackService != null) {
                        mMusicPlaybackService.playTTS(mTTSUrl);
                    }
                } else if (ALINK_PLAY_CONTROL_PLAY == mPlayControl) {
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    mIsPauseBeforeRec = false;
                    mIsActivePause = false;
                    if (null != mOnALinkEventListener) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(0));
                    }
                    if (null != mMusicPlaybackService) {
                        if (!TextUtils.isEmpty(mTTSUrl)) {
                            mMusicPlaybackService.playTTS(mTTSUrl);
                        } else {
                            mMusicPlaybackService.startMusic();
                        }
                    }
                } else if (ALINK_PLAY_CONTROL_NEXT == mPlayControl) {
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    mIsPauseBeforeRec = false;
                    mIsActivePause = false;
                    if (null != mMusicPlaybackService) {
                        mMusicPlaybackService.resetTTSOrMusic();
                        requestSong(4);
                    }
                } else if (ALINK_PLAY_CONTROL_PREV == mPlayControl) {
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    mIsPauseBeforeRec = false;
                    mIsActivePause = false;
                    if (null != mMusicPlaybackService) {
                        mMusicPlaybackService.resetTTSOrMusic();
                        requestSong(5);
                    }
                } else if (ALINK_PLAY_CONTROL_STOP == mPlayControl) {
                    // Stop reports status 2 and ends local playback. It changes no flag.
                    if (null != mOnALinkEventListener) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(2));
                    }
                    if (null != mMusicPlaybackService) {
                        mMusicPlaybackService.stopMedia();
                    }
                }
                break;
            // Clamps to 0–100, reports it with the last play status, applies it to the stream,
            // then plays any reply speech.
            case CMD_VOLUME_CONTROL:
                if (mCurrentVolume < 0) {
                    mCurrentVolume = 0;
                } else if (mCurrentVolume > 100) {
                    mCurrentVolume = 100;
                }
                if (null != mOnALinkEventListener) {
                    mOnALinkEventListener.sendMsg(updateALinkMsg(mCurrentPlayStatus));
                }
                setMusicVolume(mCurrentVolume);
                if (null != mMusicPlaybackService) {
                    if (!TextUtils.isEmpty(mTTSUrl)) {
                        mMusicPlaybackService.playTTS(mTTSUrl);
                    }
                }
                break;
            // Clears all pause flags so the new track can start, then requests playType 2.
            case CMD_SWITCH_CHANNEL:
                mIsRecToPause = false;
                mIsPauseTTSEnd = false;
                mIsPauseBeforeRec = false;
                mIsActivePause = false;
                requestSong(2);
                break;
            case CMD_TTS_SPEAK:
                if (!TextUtils.isEmpty(mTTSUrl) && mMusicPlaybackService != null) {
                    mMusicPlaybackService.playTTS(mTTSUrl);
                }
                break;
            // The new mode was already stored by receiveDeviceCommand; this only reports it.
            case CMD_PLAY_MODE:
                if (null != mOnALinkEventListener) {
                    mOnALinkEventListener.sendMsg(updatePlayMode());
                }
                break;
            // Seconds from the command become milliseconds for the player.
            case CMD_PROGRESS_TIME:
                seekTo(mProgressTime * 1000);
                break;
            case CMD_GET_TOKEN:
                if (null != mOnALinkEventListener) {
                    mOnALinkEventListener.onReceivedToken(mExpireTime, mToken);
                }
                break;
        }
    }

    /**
     * Every kind of loss pauses, including the duckable one. On gain, playback resumes only if
     * this class paused it; other focus values are ignored.
     */
    private void adjustAudioFocus(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mMusicLossFocus = true;
                if (mMusicPlaybackService != null) {
                    mIsMusicLossFocusPause = true;
                    mMusicPlaybackService.pauseTTSOrMusic();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                mMusicLossFocus = false;
                if (mMusicPlaybackService != null && mIsMusicLossFocusPause) {
                    mIsMusicLossFocusPause = false;
                    mMusicPlaybackService.startTTSOrMusic();
                }
                break;
        }
    }

    /**
     * true asks for lasting focus on the music stream; false gives it up. Both do nothing while no
     * AudioManager is set.
     */
    public void adjustAudioManagerListener(boolean request) {
        if (null != mAudioManager) {
            if (request) {
                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }
        }
    }

    /**
     * A value of 0 or below turns off the scaling, so 0–100 goes to the stream unchanged.
     */
    public void setVolFallOff(float volFallOff) {
        mVolFallOff = volFallOff;
    }

    private void setMusicVolume(int volume) {
        if (mAudioManager != null) {
            if (mVolFallOff > 0) {
                // Example: 50 / 6.67 = 7.496; 10 × 7.496 + 5 = 79.96, cast to 79, divided by 10 in
                // integers gives 7.
                float needValue = volume / mVolFallOff;
                // round to the nearest integer
                int test = (int) (10.f * needValue + 5.f) / 10;
                volume = test;
            }
            LogUtils.debug(TAG, "setMusicVolume volume : " + volume + " mVolFallOff: " + mVolFallOff);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * onMusicEvent codes: 101 prepared, 102 complete, 103 error, 104 duration (extra in ms), 105
     * position (extra in ms), 106 seek done, 107 TTS complete, 108 TTS prepared. onMusicInfo
     * passes the server code and the current metadata JSON.
     */
    public interface onMusicPlayEventListener {
        void onMusicEvent(int what, int extra);
        void onMusicInfo(int code, String musicInfo);
    }

    /**
     * sendMsg carries every status, volume, progress and token request built in this class.
     */
    public interface onALinkStatusEventListener {
        void onTTSUrlReceive();
        void onDeviceStatusInfo(String musicInfo);
        void sendMsg(String message);
        void onReceivedToken(int expireTime, String token);
    }

    /**
     * Same values as the status sent by updateALinkMsg: 0 playing, 1 paused, 2 stopped.
     */
    private static final int PLAY_START = 0x00;
    private static final int PLAY_PAUSE = 0x01;
    private static final int PLAY_STOP = 0x02;

    /**
     * Internal dispatch codes for executeCommand; they are not sent anywhere.
     */
    private static final int CMD_PLAY_CONTROL = 201;
    private static final int CMD_VOLUME_CONTROL = 202;
    private static final int CMD_SWITCH_CHANNEL = 203;
    private static final int CMD_TTS_SPEAK = 204;
    private static final int CMD_PLAY_MODE = 205;
    private static final int CMD_PROGRESS_TIME = 206;

    /**
     * Set by a remote pause so its reply speech does not restart music; cleared by play, next,
     * previous, channel switch and resumeStartStatus.
     */
    private boolean mIsPauseTTSEnd;

    /**
     * Same values as the playType arguments passed to requestSong.
     */
    private static final int CHANGE_CHANNEL = 0x02;
    private static final int LAST_PLAY = 0x05;
    private static final int NEXT_PLAY = 0x04;
    private static final int END_PLAY = 0x03;
    private static final int BOOT_PLAY = 0x01;

    /**
     * PlayControl values sent by the service and compared against mPlayControl.
     */
    private static final int ALINK_PLAY_CONTROL_PAUSE = 1;
    private static final int ALINK_PLAY_CONTROL_PLAY = 2;// 收听
    private static final int ALINK_PLAY_CONTROL_NEXT = 3;
    private static final int ALINK_PLAY_CONTROL_PREV = 4;
    private static final int ALINK_PLAY_CONTROL_STOP = 5;// 取消收听

    /**
     * Dispatch code for passing a received speech token to the listener.
     */
    private static final int CMD_GET_TOKEN = 207;
}
