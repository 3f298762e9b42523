package com.quavidex.alicsmart;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: replies from the stand-in servers arrive on other threads. */
public class TestUtil {

    /**
     * Fails after 30 s of real time. Queued main-thread work is run without advancing the app's
     * clock, so delayed tasks only run if the condition code advances it.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The content server's next reply fails, as when the network drops. */
    public static void contentDown() throws Exception {
        HttpURLConnection down = (HttpURLConnection) new URL("http://3rd.ximalaya.com/stub/down").openConnection();
        // A 200 only confirms the request was accepted. The failure shows on the reply after this
        // one.
        assertEquals(200, down.getResponseCode());
    }
}
