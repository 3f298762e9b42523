/*
 * Base for frame uploaders. It keeps the request parameters in protected fields and forwards
 * results to the ConnectorCallback set with setConnectorCallback. Subclasses report through
 * onNetResult and onEnd, and both do nothing until a callback is set. The abstract methods leave
 * host, port, protocol, timeouts and text transfer to each subclass.
 */
package com.taobao.speech.asr.internal.connector;

import android.content.Context;

import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;

import java.io.ByteArrayOutputStream;

/**
 * 上传器公共部分：请求参数，以及把结果交给连接器的回调
 */
public abstract class AbstractPostFrameData implements PostFrameInterface {

    protected String mAppKey;
    protected String mAppSec;
    protected String mUuid;
    protected String mToken;
    protected String mContextStr;
    protected int mType;
    protected RecParams mRecParams;
    private ConnectorCallback mCallback;

    /**
     * Copies the credentials and request fields. On this path mRecParams stays null.
     */
    public AbstractPostFrameData(Context ctx, String nlpString, String appkey, String appSecret,
                                 String uuid, String token, String contextStr, int type) {
        mAppKey = appkey;
        mAppSec = appSecret;
        mUuid = uuid;
        mToken = token;
        mContextStr = contextStr;
        mType = type;
    }

    /**
     * Takes the fields from recParams and also keeps the object itself for subclasses.
     */
    public AbstractPostFrameData(String nlpString, String appkey, String appSecret, RecParams recParams) {
        this(recParams.mContext, nlpString, appkey, appSecret, recParams.mUUID, recParams.mToken,
                recParams.mContextStr, recParams.mType);
        mRecParams = recParams;
    }

    @Override
    public void setConnectorCallback(ConnectorCallback callback) {
        mCallback = callback;
    }

    /**
     * flag follows ConnectorCallback's codes: 1 is a result, -1 means no data was sent, and -4
     * means data was sent but no result came back.
     */
    protected void onNetResult(RecognizeListener.RecognizedResult result, int flag, String msg) {
        if (mCallback != null) {
            mCallback.onRecognizeResult(result, flag, msg);
        }
    }

    protected void onEnd() {
        if (mCallback != null) {
            mCallback.onRecognizeEnd();
        }
    }

    public abstract void setMinPostSize(Integer minSize);

    public abstract void setReadTimeout(Integer readTimeout);

    public abstract void setProtocol(String logVersion, String asrSectionBegin, String asrSectionEnd,
                                     String csrTimeout, String siteCode);

    public abstract String getPhoneInfoString();

    public abstract void setPort(int port);

    public abstract void setPath(String path);

    public abstract void updateHostList(String urlList);

    public abstract void setMtype(String mType);

    public abstract void setCustomParam(String customParam);

    public abstract void setAppID(String appID);

    public abstract void addPostDataOver();

    public abstract boolean isBeginPost();

    public abstract boolean transText(ByteArrayOutputStream recordStream);

    public abstract boolean threadTransText(ByteArrayOutputStream recordStream);

    public abstract void resetCooks();

    public abstract boolean isConnect();
}
