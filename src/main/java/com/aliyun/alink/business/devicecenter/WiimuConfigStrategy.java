/*
 * Runs Wi-Fi provisioning through the Wiimu EasylinkConnector. startConfig first checks that the
 * connector class can be loaded. It then builds a connector set to the ALIBABA product type, gives
 * it a WiimuProvisionCallback that carries this strategy and the caller's callback, and starts a
 * WiimuConnectTask on a new thread. stopConfig stops the last connector created, if there is one.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

public class WiimuConfigStrategy implements ConfigStrategy {
    private static final String TAG = "AlinkDC_WiimuConfigStrategy";

    private Context context;
    private final String connectorClassName = "com.androidwiimusdk.library.smartlinkver2.EasylinkConnector";
    EasylinkConnector connector;

    public WiimuConfigStrategy(Context context) {
        this.context = context;
    }

    /**
     * Sends CONFIG_CLASS_NOT_FOUND to cb and returns false when the connector class cannot be
     * loaded.
     */
    public boolean checkClassExists(IConfigCallback cb) {
        boolean ok = false;
        if (!AlinkHelper.isClassExist(connectorClassName)) {
            AlinkHelper.onFailCallbck(cb, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Accepts any params, including null.
     */
    public boolean checkParams(IConfigCallback cb, DCConfigParams params) {
        return true;
    }

    @Override
    public void startConfig(IConfigCallback cb, DCConfigParams params) {
        ALog.d(TAG, "startConfig(),call,params=" + params);
        if (checkClassExists(cb) && checkParams(cb, params)) {
            try {
                WiimuProvisionCallback provisionCallback = new WiimuProvisionCallback(this, cb);
                connector = new EasylinkConnector(this.context);
                connector.setProductType(ProductType.ALIBABA);
                connector.setProvisionCallback(provisionCallback);
                // The connect work runs on its own thread, so startConfig returns without waiting,
                // and errors inside that thread are not caught by the block below.
                Thread connectThread = new Thread(new WiimuConnectTask(this, params, cb));
                connectThread.start();
            } catch (Exception e) {
                ALog.d(TAG, "startConfig(),error," + e);
                e.printStackTrace();

                // A setup failure stops any connector already created before the caller is told.
                stopConfig();
                AlinkHelper.onFailCallbck(cb, DCErrorCode.CONFIG_ERROR().setMsg("Wiimu config error," + e));
            }
        }
    }

    @Override
    public void stopConfig() {
        ALog.d(TAG, "stopConfig(),call");
        try {
            if (connector != null) {
                ALog.d(TAG, "stopConfig(),stop");
                // Exceptions from stopping are only logged, so stopConfig never throws to the
                // caller.
                connector.stopConnection();
            }
            ALog.d(TAG, "config stopped success.");
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig(),error," + e);
        }
    }
}
