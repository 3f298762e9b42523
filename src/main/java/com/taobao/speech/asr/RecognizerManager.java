/*
 * An eager singleton with volatile fields, so a value written on one thread is visible to readers
 * on others. There is no lock, so each field is read and written on its own; a reader can see a
 * new token together with an old VAD flag.
 */
package com.taobao.speech.asr;

/**
 * 进程内共享的识别设置：ASR token、context、云端 VAD 开关、屏幕参数
 */
public class RecognizerManager {

    /**
     * Built when the class loads, so getInstance needs no synchronization.
     */
    private static final RecognizerManager sInstance = new RecognizerManager();

    private volatile String mToken;
    private volatile String mContent;
    private volatile boolean mCloseVad;
    private volatile ScreenParams mScreenParams;

    public static RecognizerManager getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isCloseVad() {
        return mCloseVad;
    }

    public void setCloseVad(boolean closeVad) {
        mCloseVad = closeVad;
    }

    public ScreenParams getScreenParams() {
        return mScreenParams;
    }

    // TYPE_SOUND_BAR 请求头附带的屏幕信息
    public static class ScreenParams {
        public boolean mScreenOpen;
        public String mSystemInfo;
        public String mSceneInfo;
        public String mPackageInfo;
        public String mMemory;
        public String mClientVersion;
        public String mLocaleInfo;
    }
}
