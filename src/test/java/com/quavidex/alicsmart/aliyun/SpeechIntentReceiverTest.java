/*
 * Starts the first Local song through LocalFragmentTest's helpers, then sends media-button
 * broadcasts of the kind a headset key produces. It checks next, previous, pause and play against
 * the shared MediaManager. It then checks that a next key is ignored once the audio mode is
 * communication. In the local list, song 0 is "Autumn Road" and song 1 is "Morning Light".
 */
package com.quavidex.alicsmart.aliyun;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.music.MediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.quavidex.alicsmart.fragment.LocalFragmentTest.openLocal;
import static com.quavidex.alicsmart.fragment.LocalFragmentTest.tapSong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechIntentReceiverTest {

    /** What the system sends the media-button receiver when a headset key is released. */
    private static void press(Context context, int keyCode) {
        // `setPackage` limits delivery to this app's own receivers. The key event is a key-up, the
        // state in which a key counts as pressed.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        // The 100 ms idle lets the receiver run and the player prepare before the title or play
        // state is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void headsetKeysSkipPauseAndPlay() {
        // Gives the three-song Local list with nothing playing yet.
        MainActivity main = openLocal();
        tapSong(main, 0);
        press(main, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Morning Light", MediaManager.getInstance().getMusicInfo().getTitle());
        press(main, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Autumn Road", MediaManager.getInstance().getMusicInfo().getTitle());
        press(main, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MediaManager.getInstance().isPlaying());
        press(main, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(MediaManager.getInstance().isPlaying());

        // Keys are left alone while the sound is on the phone (communication mode)
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
        // In communication mode, next is expected to do nothing, so the title stays on song 0.
        press(main, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Autumn Road", MediaManager.getInstance().getMusicInfo().getTitle());
    }
}
