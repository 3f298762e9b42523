// Stand-in for the soundbox module's switchable debug logger.
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.util.Log;

public class LogUtils {
    public static boolean mIsOpenLog;

    public static void openLog(boolean isOpen) {
        mIsOpenLog = isOpen;
    }

    public static void debug(String tag, String msg) {
        if (mIsOpenLog) {
            Log.d(tag, msg);
        }
    }
}
