// Stand-in for the Opple device discovery: finds the provisioned device on the network and reports its MAC.
package com.app.opple.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class DeviceDiscoveryManager {
    /** Test hook: the MAC of the device a discovery finds. */
    public static String mac = "02:00:00:00:00:01";

    public interface IDiscoverCallback {
        void success(List<String> macs);

        void fail(String msg);
    }

    private final IDiscoverCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DeviceDiscoveryManager(IDiscoverCallback callback, Context context) {
        this.callback = callback;
    }

    public void startDiscover() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(Collections.singletonList(mac));
            }
        });
    }

    public void stopDiscover() {
        handler.removeCallbacksAndMessages(null);
    }
}
