// Stand-in for the speech SDK's storage set-up: keeps the application context.
package com.taobao.speech.asr.internal.config;

import android.content.Context;

public class StorageHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
