/*
 * One callback carries each result message with its status, and the other reports whether the
 * service is available and online. RecognizedResult holds the gateway's fields as strings, plus an
 * int type.
 */
package com.taobao.speech.asr;

/**
 * 识别结果回调，status 为 MRecognizer.ErrorCode
 */
public interface RecognizeListener {

    void onRecognizingResult(int status, RecognizedResult result);

    void onServiceStatChanged(boolean available, boolean online);

    // 网关返回的一条识别消息
    class RecognizedResult {
        public String resp;
        public String nlpString;
        public String recognizedString;
        public String asrOut;
        public String result;
        public String serviceData;
        public String bizCode;
        public String statusCode;
        public String finish;
        public String context;
        public int type;
    }
}
