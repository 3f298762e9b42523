/*
 * Wraps system services reached through the application singleton, so callers need no Context.
 * Each helper does one lookup per call and keeps no state.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavidex.alicsmart.CSmartApplication;

/**
 * Small helpers on the application context.
 */
public class AppUtil {

    public static int Dp2Px(float dp) {
        float density = CSmartApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * True while a phone call rings or is in progress.
     */
    public static boolean getPhoneState() {
        TelephonyManager tm = (TelephonyManager) CSmartApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Both CALL_STATE_RINGING and CALL_STATE_OFFHOOK count as a call.
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) CSmartApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network, the lookup gives null and this returns false; a network that is
        // still connecting already counts as connected.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * The IMEI; needs READ_PHONE_STATE.
     */
    public static String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) CSmartApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * The app's versionName, or "" if the lookup fails.
     */
    public static String getVersion() {
        Context context = CSmartApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Catching here spares callers the checked NameNotFoundException; they get an empty
            // string instead.
            return "";
        }
    }
}
