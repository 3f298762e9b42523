/*
 * Holds playback parameters: one constructor sets a response id, params and target, the other sets
 * a TTS URL and a music URL.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

public class MusicParam {
    public int mRespId;
    public String mParams;
    public String mTarget;
    public String mTTSUrl;
    public String mMusicUrl;

    public MusicParam(int respId, String params, String target) {
        mRespId = respId;
        mParams = params;
        mTarget = target;
    }

    public MusicParam(String ttsUrl, String musicUrl){
        mTTSUrl = ttsUrl;
        mMusicUrl = musicUrl;
    }
}
