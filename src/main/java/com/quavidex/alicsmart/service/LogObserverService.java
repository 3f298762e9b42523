package com.quavidex.alicsmart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.utils.Constants;

import java.io.File;

/**
 * Log capture: writes this process's logcat into a file under the external files dir until the
 * service is stopped. When capture ends, the flag is cleared and ACTION_LOG_STOP is sent.
 */
public class LogObserverService extends Service {
    private static final String TAG = LogObserverService.class.getSimpleName();
    /**
     * Written on the capture thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile Process mProcess;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the thread starts, so the flag is already on when onCreate returns.
        CSmartApplication.getInstance().setCatchLog(true);
        final File file = new File(getExternalFilesDir("log"), "log_" + System.currentTimeMillis() + ".txt");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An app's logcat only holds its own lines
                    mProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-f", file.getPath()});
                    // Blocks until logcat exits, which happens when onDestroy destroys it.
                    mProcess.waitFor();
                } catch (Exception e) {
                    Log.e(TAG, "logcat: " + e);
                }
                // Also reached when exec fails, so the flag is cleared and ACTION_LOG_STOP sent
                // either way.
                CSmartApplication.getInstance().setCatchLog(false);
                sendBroadcast(new Intent(Constants.ACTION_LOG_STOP));
                stopSelf();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        if (mProcess != null) {
            mProcess.destroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
