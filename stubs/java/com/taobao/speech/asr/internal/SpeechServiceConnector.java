// Stand-in for the speech SDK's connector: owns the frame poster and the stream it posts.
package com.taobao.speech.asr.internal;

import android.content.Context;

import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.internal.connector.ConnectorCallback;
import com.taobao.speech.asr.internal.connector.FrameDataPosterFactory;
import com.taobao.speech.asr.internal.connector.PostFrameInterface;

import java.io.ByteArrayOutputStream;

public class SpeechServiceConnector implements ConnectorCallback {

    private final ByteArrayOutputStream mStream = new ByteArrayOutputStream(64 * 1024);
    private final PostFrameInterface mPoster;
    private final ConnectorCallback mCallback;

    public SpeechServiceConnector(Context context, String nlp, String appKey, String appSec, String uuid,
                                  String token, String contextStr, int type, ConnectorCallback callback,
                                  FrameDataPosterFactory.PosterType posterType) {
        mCallback = callback;
        mPoster = FrameDataPosterFactory.newInstance(context, nlp, appKey, appSec, uuid, token, contextStr,
                type, posterType);
        mPoster.setConnectorCallback(this);
    }

    public SpeechServiceConnector(String nlp, String appKey, String appSec, RecParams recParams,
                                  ConnectorCallback callback, FrameDataPosterFactory.PosterType posterType) {
        mCallback = callback;
        mPoster = FrameDataPosterFactory.newInstance(nlp, appKey, appSec, recParams, posterType);
        mPoster.setConnectorCallback(this);
    }

    public void setHost(String host) {
        mPoster.setHost(host);
    }

    public void setContextStr(String contextStr) {
        mPoster.setContextStr(contextStr);
    }

    public boolean startup() {
        synchronized (mStream) {
            mStream.reset();
        }
        return true;
    }

    public void send(byte[] frame, int len) {
        synchronized (mStream) {
            mStream.write(frame, 0, len);
        }
    }

    // The first voiced frame: streaming recognition begins.
    public void connectSocket() {
        mCallback.onRecognizeStart();
        mPoster.connect(mStream, true);
    }

    // End of speech.
    public void close() {
        mPoster.sendTerminator();
    }

    public void shutdown() {
        mPoster.disconnect();
    }

    @Override
    public void onRecognizeResult(RecognizeListener.RecognizedResult result, int flag, String msg) {
        mCallback.onRecognizeResult(result, flag, msg);
    }

    @Override
    public void onRecognizeStart() {
        mCallback.onRecognizeStart();
    }

    @Override
    public void onRecognizeEnd() {
        mCallback.onRecognizeEnd();
    }
}
