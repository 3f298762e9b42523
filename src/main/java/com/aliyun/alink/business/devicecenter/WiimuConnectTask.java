/*
 * Holds what one EasyLink connection attempt needs, fixed at construction, and runs that attempt
 * when executed. Success is not reported here; only the failure path ends the config.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Runs the blocking EasyLink start on the strategy's connector; a failure here (null params
 * included) stops the strategy and reports CONFIG_ERROR.
 */
public class WiimuConnectTask implements Runnable {
    private static final String TAG = "AlinkDC_WiimuConfigStrategy";

    private final WiimuConfigStrategy strategy;
    private final DCConfigParams params;
    private final IConfigCallback callback;

    public WiimuConnectTask(WiimuConfigStrategy strategy, DCConfigParams params, IConfigCallback callback) {
        this.strategy = strategy;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Any exception is caught below. This includes a NullPointerException from null params
            // or a null connector.
            strategy.connector.startConnection(params.ssid, params.password);
        } catch (Exception e) {
            ALog.d(TAG, "connect,error," + e);
            // The strategy is stopped before the failure is reported. The message appends the
            // exception's toString to the fixed prefix.
            strategy.stopConfig();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("Wiimu config error," + e));
        }
    }
}
