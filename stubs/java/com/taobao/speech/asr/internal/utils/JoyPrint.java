// Stand-in for the speech SDK's switchable logger.
package com.taobao.speech.asr.internal.utils;

import android.util.Log;

public class JoyPrint {
    private static boolean sPrint;

    public static void openPrint() {
        sPrint = true;
    }

    public static void closePrint() {
        sPrint = false;
    }

    public static void e(String tag, String msg) {
        if (sPrint) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sPrint) {
            Log.d(tag, msg);
        }
    }
}
