// Stand-in for the speaker's microphone as the phone hears it: each recording is a spoken-level tone burst, then
// silence, delivered at the pace a real microphone fills its buffer; the phone can open SCO outside a call.
package com.quavidex.host;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import static org.robolectric.Shadows.shadowOf;

public class MicHost {

    /** Length of the spoken part of each recording, in ms. */
    public static final int SPEECH_MS = 1500;
    /** When set, reads fail as a broken microphone's do. */
    public static volatile boolean broken;

    public static void setUp(Application app) {
        broken = false;
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        // the provider is asked on every read, so each recording's position lives in its own source
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            private AudioRecord record;
            private Source source;

            @Override
            public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                if (audioRecord != record) {
                    record = audioRecord;
                    source = new Source(audioRecord.getSampleRate());
                }
                return source;
            }
        });
    }

    private static class Source implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private long position;

        Source(int rate) {
            this.rate = rate;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (broken) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
            // a read waits for the buffer to fill (the system clock is the test's, so the sleep is real time)
            try {
                // The wait happens even for non-blocking reads, which on Android return at once
                // with what is buffered.
                Thread.sleep(sizeInShorts * 1000L / rate);
            } catch (InterruptedException e) {
                return 0;
            }
            for (int i = 0; i < sizeInShorts; i++, position++) {
                audioData[offsetInShorts + i] = position * 1000 / rate < SPEECH_MS
                        ? (short) (8000 * Math.sin(2 * Math.PI * 300 * position / rate)) : 0;
            }
            return sizeInShorts;
        }
    }
}
