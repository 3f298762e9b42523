// Stand-in for the speech SDK's VAD: an energy VAD that encodes voiced 20 ms frames to Opus (Concentus).
package com.taobao.speech.asr.internal;

import com.taobao.speech.asr.internal.vad.VoiceActDetectorCallback;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.Arrays;

public class VoiceActDetector {
    private static final int SAMPLE_RATE = 16000;

    // ms; the mute gate cannot end the recording before minRecordTime, maxRecordTime always does
    public static int minRecordTime = 0;
    public static int maxRecordTime = 60 * 1000;

    private final VoiceActDetectorCallback mCallback;
    private OpusEncoder mEncoder;
    private final byte[] mPacket = new byte[1275];
    private byte[] mLastFrame;
    private int mMuteGate = 50;
    private int mMinMuteValue = 2;
    private int mVoiceValue;
    private int mRecordTime;
    private int mMuteFrames;
    private boolean mVoiceStarted;
    private boolean mVoiceEnded;

    public VoiceActDetector(VoiceActDetectorCallback callback) {
        mCallback = callback;
    }

    public void open() {
        try {
            mEncoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (Exception e) {
            mEncoder = null;
        }
    }

    public void close() {
        mEncoder = null;
    }

    public void reset() {
        if (mEncoder != null) {
            mEncoder.resetState();
        }
        mVoiceValue = 0;
        mRecordTime = 0;
        mMuteFrames = 0;
        mVoiceStarted = false;
        mVoiceEnded = false;
        mLastFrame = null;
    }

    // the last encoded frame
    public byte[] getObject() {
        return mLastFrame;
    }

    // frames of silence that end the speech
    public void setMuteGate(int frames) {
        mMuteGate = frames;
    }

    // mode is unused: the energy VAD has one mode
    public void setVADParam(int mode, int minMuteValue) {
        mMinMuteValue = minMuteValue;
    }

    public int getRecordTime() {
        return mRecordTime;
    }

    // level 0-100 of the last frame (RMS against full scale)
    public int getVoiceValue() {
        return mVoiceValue;
    }

    public void update(short[] pcm) {
        if (pcm == null || pcm.length == 0 || mVoiceEnded) {
            return;
        }
        long sum = 0;
        for (short s : pcm) {
            sum += s * s;
        }
        mVoiceValue = (int) (Math.sqrt((double) sum / pcm.length) * 100 / 32768);
        mRecordTime += pcm.length * 1000 / SAMPLE_RATE;
        if (mVoiceValue > mMinMuteValue) {
            mMuteFrames = 0;
            if (!mVoiceStarted) {
                mVoiceStarted = true;
                mCallback.onVoiceStart();
            }
        } else {
            mMuteFrames++;
        }
        if (mVoiceStarted && mEncoder != null) {
            try {
                int len = mEncoder.encode(pcm, 0, pcm.length, mPacket, 0, mPacket.length);
                mLastFrame = Arrays.copyOf(mPacket, len);
                mCallback.onVoiceDetected(mLastFrame, len);
            } catch (Exception ignored) {
            }
        }
        if (mRecordTime >= maxRecordTime || (mRecordTime >= minRecordTime && mMuteFrames >= mMuteGate)) {
            mVoiceEnded = true;
            mCallback.onVoiceEnd();
        }
    }
}
