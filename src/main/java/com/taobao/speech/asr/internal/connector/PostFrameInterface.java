/*
 * An implementation receives the callback, the host and the context string. It uploads the
 * accumulated audio through connect and finishes with sendTerminator; disconnect closes the link.
 */
package com.taobao.speech.asr.internal.connector;

import java.io.ByteArrayOutputStream;

/**
 * 语音帧上传器
 */
public interface PostFrameInterface {

    void setConnectorCallback(ConnectorCallback callback);

    void setHost(String host);

    void setContextStr(String contextStr);

    // 上传 postStream 中累积的数据
    boolean connect(ByteArrayOutputStream postStream, boolean first);

    // 发送剩余数据和结束标志
    void sendTerminator();

    void disconnect();
}
