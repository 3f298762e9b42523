// Stand-in for the Konke provisioning SDK: the device joins the Wi-Fi it is sent and reports its MAC.
package com.konke.kalilib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class KonkeUtil {
    /** Test hook: the MAC of the device that joins. */
    public static String mac = "02:00:00:00:00:03";

    public interface ProvisionCallback {
        void onProvisioned(String mac);
    }

    // one provisioning at a time, whichever instance stops it
    private static boolean provisioning;
    private final ProvisionCallback callback;

    public KonkeUtil(Context context, ProvisionCallback callback) {
        this.callback = callback;
    }

    public void startProvision(String ssid, String pwd, Context context) {
        provisioning = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (provisioning) {
                    provisioning = false;
                    callback.onProvisioned(mac);
                }
            }
        });
    }

    public void stopProvision(Context context) {
        provisioning = false;
    }
}
