/*
 * Runs Wi-Fi provisioning through KonkeUtil after checking that its class can be loaded; the
 * params are accepted as they are. startConfig creates a KonkeUtil with an XkProvisionCallback and
 * starts provisioning with the ssid and password. That instance is not kept, so stopConfig builds
 * a new KonkeUtil with an XkStopCallback only to call stopProvision.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.konke.kalilib.KonkeUtil;

public class XkConfigStrategy implements ConfigStrategy {
    private static final String TAG = "AlinkDC_XKConfigStrategy";

    private Context context;
    private final String className = "com.konke.kalilib.KonkeUtil";

    public XkConfigStrategy(Context context) {
        this.context = context;
    }

    /**
     * Sends CONFIG_CLASS_NOT_FOUND to cb and returns false when KonkeUtil cannot be loaded.
     */
    public boolean checkClassExists(IConfigCallback cb) {
        boolean ok = false;
        if (!AlinkHelper.isClassExist(className)) {
            AlinkHelper.onFailCallbck(cb, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
        } else {
            ok = true;
        }
        return ok;
    }

    public boolean checkParams(IConfigCallback cb, DCConfigParams params) {
        return true;
    }

    @Override
    public void startConfig(IConfigCallback cb, DCConfigParams params) {
        ALog.d(TAG, "startConfig(),call,params=" + params);
        if (checkClassExists(cb) && checkParams(cb, params)) {
            try {
                XkProvisionCallback provisionCallback = new XkProvisionCallback(this, cb);
                KonkeUtil konke = new KonkeUtil(this.context,provisionCallback);
                konke.startProvision(params.ssid, params.password,context);
            } catch (Exception e) {
                ALog.d(TAG, "startConfig(),error," + e);
                e.printStackTrace();

                // A failure to start is followed by a stop request before the caller gets
                // CONFIG_ERROR.
                stopConfig();
                AlinkHelper.onFailCallbck(cb, DCErrorCode.CONFIG_ERROR().setMsg("XK config error," + e));
            }
        }
    }

    @Override
    public void stopConfig() {
        ALog.d(TAG, "stopConfig(),call");
        try {
            // Exceptions from stopping are only logged, so stopConfig never throws to the caller.
            KonkeUtil konke = new KonkeUtil(this.context,new XkStopCallback(this));
            konke.stopProvision(context);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, "stopConfig(),error," + e);
        }
    }
}
