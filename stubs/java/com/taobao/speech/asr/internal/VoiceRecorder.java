// Stand-in for the speech SDK's recorder: an AudioRecord thread delivering 20 ms PCM frames.
package com.taobao.speech.asr.internal;

import android.media.AudioRecord;

import com.taobao.speech.asr.internal.recorder.VoiceRecorderCallback;

import java.util.Arrays;

public class VoiceRecorder {

    private final int mSource;
    private final int mSampleRate;
    private final int mChannel;
    private final int mFormat;
    private final VoiceRecorderCallback mCallback;
    private Thread mThread;
    private volatile boolean mStop;
    private volatile boolean mDrop;

    public VoiceRecorder(int source, int sampleRate, int channel, int format, VoiceRecorderCallback callback) {
        mSource = source;
        mSampleRate = sampleRate;
        mChannel = channel;
        mFormat = format;
        mCallback = callback;
    }

    public synchronized void start() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mStop = false;
        mDrop = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "VoiceRecorder");
        mThread.start();
    }

    // Stops after the frame being read.
    public void stop() {
        mStop = true;
    }

    // Stops and drops the frame being read.
    public void immediateStop() {
        mDrop = true;
        mStop = true;
    }

    private void record() {
        if (!mCallback.onRecorderStart()) {
            return;
        }
        short[] frame = new short[mSampleRate / 50];
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRate, mChannel, mFormat), frame.length * 8);
        AudioRecord recorder = new AudioRecord(mSource, mSampleRate, mChannel, mFormat, bufferSize);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            mCallback.onRecordedFail(recorder.getState());
        } else {
            recorder.startRecording();
            if (!mCallback.onRecorderReady()) {
                mStop = true;
            }
            while (!mStop) {
                int n = recorder.read(frame, 0, frame.length);
                if (n < 0) {
                    mCallback.onRecordedFail(n);
                    break;
                }
                if (mDrop) {
                    break;
                }
                if (n > 0) {
                    mCallback.onRecorded(Arrays.copyOf(frame, n));
                }
            }
            recorder.stop();
        }
        recorder.release();
        mCallback.onRecorderStop();
    }
}
