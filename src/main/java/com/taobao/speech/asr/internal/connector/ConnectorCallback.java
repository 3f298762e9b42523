/*
 * onRecognizeStart and onRecognizeEnd bracket a recognition, and the results with their flags
 * arrive in between.
 */
package com.taobao.speech.asr.internal.connector;

import com.taobao.speech.asr.RecognizeListener;

/**
 * 连接器回调：flag 1 为结果，-1 未发送数据，-4 已发送但无结果
 */
public interface ConnectorCallback {

    void onRecognizeResult(RecognizeListener.RecognizedResult result, int flag, String msg);

    void onRecognizeStart();

    void onRecognizeEnd();
}
