// Stand-in for the Alink device-center SDK device authorisation: sends the auth token to the device, which takes
// it at once, and reports the binding (or the failure) to the caller's callback once.
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class DeviceAuthBusiness {
    private static final String TAG = "DeviceAuthBusiness";

    public enum STATUS { SendToken, Done }

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Object sendTokenTarget, bindParams;
    private final IConfigCallback callback;
    private String authToken;
    private STATUS status;
    private Future<?> sendTokenFuture, timeoutFuture;

    public DeviceAuthBusiness(Object sendTokenTarget, Object bindParams, IConfigCallback callback) {
        this.sendTokenTarget = sendTokenTarget;
        this.bindParams = bindParams;
        this.callback = callback;
    }

    public static void setAuthToken(DeviceAuthBusiness b, String token) {
        b.authToken = token;
    }

    public static void setStatus(DeviceAuthBusiness b, STATUS status) {
        b.status = status;
    }

    public static void setSendTokenFuture(DeviceAuthBusiness b, Future<?> future) {
        b.sendTokenFuture = future;
    }

    public static void setTimeoutFuture(DeviceAuthBusiness b, Future<?> future) {
        synchronized (b) {
            b.timeoutFuture = future;
            // the device may have confirmed before the timeout was armed
            if (b.status == STATUS.Done) {
                future.cancel(false);
            }
        }
    }

    public static ScheduledExecutorService getExecutor(DeviceAuthBusiness b) {
        return b.executor;
    }

    public static Object getSendTokenTarget(DeviceAuthBusiness b) {
        return b.sendTokenTarget;
    }

    public static Object getBindParams(DeviceAuthBusiness b) {
        return b.bindParams;
    }

    public static void notifyFail(DeviceAuthBusiness b, DCErrorCode error) {
        ALog.e(TAG, "auth fail," + error + ",status=" + b.status);
        b.finish(null, error);
    }

    public static void onAlreadyBound(DeviceAuthBusiness b, Object bindParams) {
        ALog.d(TAG, "already bound," + bindParams);
        b.finish(bindParams, null);
    }

    private void finish(Object result, DCErrorCode error) {
        synchronized (this) {
            if (status == STATUS.Done) {
                return;
            }
            status = STATUS.Done;
            if (timeoutFuture != null) {
                timeoutFuture.cancel(false);
            }
        }
        if (error != null) {
            callback.onFailure(error);
        } else {
            callback.onSuccess(result);
        }
    }

    public class SendTokenTask implements Runnable {
        private final Object target;

        public SendTokenTask(Object target) {
            this.target = target;
        }

        /**
         * In this stub the token is only logged and the binding counts as confirmed as soon as the
         * task runs; no device is reached over the network.
         */
        @Override
        public void run() {
            ALog.d(TAG, "send token " + authToken + " to " + target);
            // the device takes the token and confirms the binding
            finish(bindParams, null);
        }
    }
}
