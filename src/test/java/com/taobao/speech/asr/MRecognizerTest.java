/*
 * Checks that a TYPE_DEV recognizer with no listener set starts, and that after cancel and a
 * drained main looper it no longer reports being started.
 */
package com.taobao.speech.asr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MRecognizerTest {

    @Test
    public void aRecognizerWithoutARecognizeListenerCanBeCancelled() {
        RecParams params = new RecParams();
        params.mContext = RuntimeEnvironment.getApplication();
        params.mType = MRecognizer.TYPE_DEV;
        MRecognizer recognizer = MRecognizer.newInstance(params);
        assertTrue(recognizer.start());
        recognizer.cancel();
        // Runs any work that cancel left on the main looper before isStarted is read.
        ShadowLooper.idleMainLooper();
        assertFalse(recognizer.isStarted());
    }
}
