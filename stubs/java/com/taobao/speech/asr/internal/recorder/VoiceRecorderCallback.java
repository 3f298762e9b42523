// Stand-in for the speech SDK's recorder callback.
package com.taobao.speech.asr.internal.recorder;

public interface VoiceRecorderCallback {

    boolean onRecorderStart();

    boolean onRecorderReady();

    void onRecorderStop();

    void onRecorded(short[] wave);

    void onRecordedFail(int error);
}
