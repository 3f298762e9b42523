// Stand-in for the speech SDK's VAD callback.
package com.taobao.speech.asr.internal.vad;

public interface VoiceActDetectorCallback {

    void onVoiceValue(int value);

    void onVoiceStart();

    void onVoiceEnd();

    void onVoiceDetected(byte[] encodedFrame, int frameLength);
}
