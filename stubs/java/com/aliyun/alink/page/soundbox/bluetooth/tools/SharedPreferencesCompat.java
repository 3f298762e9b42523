// Stand-in for the soundbox module's SharedPreferences helper.
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
