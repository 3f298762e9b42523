/*
 * Pairs a recognition status code with its recognizer result.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import com.taobao.speech.asr.RecognizeListener;

/**
 * 待处理的识别结果
 */
public class RecResultParams {
    public int status;
    public RecognizeListener.RecognizedResult result;
}
