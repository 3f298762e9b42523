// Stand-in for the WiiMu smart-link SDK: the device joins the Wi-Fi it is sent and reports its MAC.
package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

public class EasylinkConnector {
    /** Test hook: the MAC of the device that joins. */
    public static String mac = "02:00:00:00:00:02";

    public interface ProvisionCallback {
        void onProvisioned(String mac);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProvisionCallback callback;
    private volatile boolean stopped;

    public EasylinkConnector(Context context) {
    }

    public void setProductType(ProductType type) {
    }

    public void setProvisionCallback(ProvisionCallback callback) {
        this.callback = callback;
    }

    public void startConnection(String ssid, String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    callback.onProvisioned(mac);
                }
            }
        });
    }

    public void stopConnection() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }
}
