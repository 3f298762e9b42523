// Stand-in for the MXCHIP FTC service: sends the Wi-Fi settings to the device, which takes them at once.
package com.mxchip.ftc_service;

import android.os.Handler;
import android.os.Looper;

public class FTC_Service {
    private static FTC_Service instence;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FTC_Service getInstence() {
        if (instence == null) {
            instence = new FTC_Service();
        }
        return instence;
    }

    public void transmitSettings(String ssid, String password, int ip, final FTC_Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTransmitted();
            }
        });
    }

    public void stopTransmitting() {
        handler.removeCallbacksAndMessages(null);
    }
}
