package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Runs when the device has not confirmed the token in time (unless the business cancels it first)
 * and fails the auth.
 */
public class AuthTokenTimeoutTask implements Runnable {
    /**
     * Shares DeviceAuthBusiness's log tag, so timeout lines appear among the auth flow's logs.
     */
    private static final String TAG = "DeviceAuthBusiness";

    private final AuthTokenListener listener;

    /**
     * The listener's business is read only when the task runs, not when it is built.
     */
    public AuthTokenTimeoutTask(AuthTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ALog.d(TAG, "sendToken timeout");
        DeviceAuthBusiness.notifyFail(listener.business, DCErrorCode.AUTH_ERROR().setMsg("send token timeout"));
    }
}
