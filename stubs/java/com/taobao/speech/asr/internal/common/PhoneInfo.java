// Stand-in for the speech SDK's phone info: what a normal app may read.
package com.taobao.speech.asr.internal.common;

import android.os.Build;

public class PhoneInfo {
    private static final PhoneInfo sInstance = new PhoneInfo();

    public String osVersion = Build.VERSION.RELEASE;
    public String appVersion = "";

    public static PhoneInfo getInstance() {
        return sInstance;
    }

    // IMEI is not readable by normal apps (API 29+)
    public String getIMEI() {
        return "";
    }

    public String getUserInfo() {
        return "";
    }
}
