// Stand-in for the soundbox module's speech support check.
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.os.Build;

public class SpeechTools {

    // Recording over Bluetooth SCO outside a call needs API 8.
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
