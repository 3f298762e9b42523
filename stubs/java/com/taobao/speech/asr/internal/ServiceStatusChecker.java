// Stand-in for the speech SDK's service check: the service is available when its URL answers.
package com.taobao.speech.asr.internal;

import android.content.Context;

import com.taobao.speech.asr.internal.common.Config;

import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceStatusChecker {

    public interface ServiceStatusListener {
        void onServiceStatus(boolean isStreamAvailable, boolean isRpcAvailable);
    }

    private static String sCheckUrl = (Config.DAILY_SERVER ? "http://" : "https://") + Config.HOST;
    private static volatile boolean sAvailable = true;

    public static void setServiceCheckUrl(String url) {
        sCheckUrl = url;
    }

    public static boolean isServiceAvailable() {
        return sAvailable;
    }

    public static boolean isRpcAvailable() {
        return sAvailable;
    }

    // Any HTTP answer counts; a failed connection marks the service unavailable.
    public static void check(final ServiceStatusListener listener, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(sCheckUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.getResponseCode();
                    conn.disconnect();
                    sAvailable = true;
                } catch (Exception e) {
                    sAvailable = false;
                }
                if (listener != null) {
                    listener.onServiceStatus(sAvailable, sAvailable);
                }
            }
        }, "ServiceStatusChecker").start();
    }
}
