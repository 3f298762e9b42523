// Stand-in for the speech SDK's network check, through ConnectivityManager.
package com.taobao.speech.asr.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.speech.asr.internal.config.StorageHelper;

public class NetCheck {

    public static boolean isNetActive() {
        ConnectivityManager cm = (ConnectivityManager) StorageHelper.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
