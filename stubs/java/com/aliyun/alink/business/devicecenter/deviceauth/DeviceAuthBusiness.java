// Stand-in for the Alink device-center SDK device authorisation: holds the auth state the token listener sets.
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class DeviceAuthBusiness {
    private static final String TAG = "DeviceAuthBusiness";

    public enum STATUS { SendToken }

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private String authToken;
    private STATUS status;
    private Future<?> sendTokenFuture, timeoutFuture;
    private Object sendTokenTarget, bindParams;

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
        b.timeoutFuture = future;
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
    }

    public static void onAlreadyBound(DeviceAuthBusiness b, Object bindParams) {
        ALog.d(TAG, "already bound," + bindParams);
    }

    public class SendTokenTask implements Runnable {
        private final Object target;

        public SendTokenTask(Object target) {
            this.target = target;
        }

        @Override
        public void run() {
            ALog.d(TAG, "send token " + authToken + " to " + target);
        }
    }
}
