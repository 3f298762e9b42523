/*
 * A plain holder with no logic. AbstractPostFrameData reads its context, UUID, token, context
 * string and type in its constructor.
 */
package com.taobao.speech.asr;

import android.content.Context;

/**
 * 识别参数
 */
public class RecParams {
    public Context mContext;
    public String mUUID;
    public String mToken;
    public String mContextStr;
    public int mType;
    public RecognizeListener mRecognizeListener;
    public StageListener mStageListener;
    public RecEventListener mRecEventListener;
    // 仅 TYPE_OPEN_APP 使用
    public String mOpenToken;
    public String mOpenAppKey;
}
