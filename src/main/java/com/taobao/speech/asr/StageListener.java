/*
 * Every method has an empty body, so a subclass overrides only the stages it cares about.
 * onStopRecording has two overloads: one with the recognizer and one with encoded bytes.
 */
package com.taobao.speech.asr;

/**
 * 录音、识别各阶段回调
 */
public abstract class StageListener {

    public void onStartRecording(MRecognizer recognizer) {
    }

    public void onStopRecording(MRecognizer recognizer) {
    }

    // 未连接服务时，返回本次录音编码后的数据
    public void onStopRecording(byte[] bytes) {
    }

    public void onStartRecognizing(MRecognizer recognizer) {
    }

    public void onStopRecognizing(MRecognizer recognizer) {
    }

    public void onVoiceVolume(int volume) {
    }

    public void onVoiceDetected(byte[] encodedFrame, int frameLength) {
    }

    public void onVoiceData(short[] wave, int length) {
    }
}
