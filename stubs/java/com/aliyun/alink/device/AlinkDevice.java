// Stand-in for the Alink device SDK: the device session on the in-process speaker cloud and its push channel.
package com.aliyun.alink.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

public class AlinkDevice {
    private static final AlinkDevice instance = new AlinkDevice();
    private volatile IOnPushListener listener;
    private volatile String uuid;

    public static AlinkDevice getInstance() {
        return instance;
    }

    /** Delivers a cloud command to the device, as the owner's other app would send it. */
    public static void push(final String command) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IOnPushListener l = instance.listener;
                if (l != null && l.filter(command)) {
                    l.onCommand(command);
                }
            }
        });
    }

    public void registerDevicePushListener(IOnPushListener listener, boolean sticky) {
        this.listener = listener;
    }

    public void unRegisterDevicePushListener(IOnPushListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Always succeeds on the main thread with a uuid derived from model and mac, without
     * contacting the Alink cloud as the SDK does.
     */
    public void startDevice(Context context, final AlinkDeviceParams params, final IStartDeviceCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitResult(true, null);
                uuid = ALinkBusinessEx.uuidOf(params.model, params.mac);
                callback.onLoginResult(true, uuid, null);
            }
        });
    }

    public void stopDevice() {
        uuid = null;
    }

    public String getDeviceUUID() {
        return uuid;
    }

    public interface IStartDeviceCallback {
        void onInitResult(boolean success, AError error);

        void onLoginResult(boolean success, String uuid, AError error);
    }
}
