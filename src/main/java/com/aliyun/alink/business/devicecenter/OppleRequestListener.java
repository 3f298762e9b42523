/*
 * Handles the reply to the Opple token request for one OppleConfigStrategy. Each outcome is logged
 * with its response data. Further action happens only while the strategy's stopped flag is true: a
 * success calls startDevProvision, and a failure passes the parsed MTop error to the strategy's
 * callback.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Token reply for Opple: on success the provisioning starts, on failure the strategy's callback
 * hears it; after stopConfig neither happens.
 */
public class OppleRequestListener implements MTopBusiness.IListener {
    private static final String TAG = "AlinkDC_OppleConfigStrategy";

    private final OppleConfigStrategy strategy;

    public OppleRequestListener(OppleConfigStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onSuccess(IMTopRequest request, MTopResponse res) {
        ALog.d(TAG, "requestAuthToken(),onSuccess,rsp=" + res.data);
        // a reply after stopConfig starts nothing
        if (strategy.stopped) {
            strategy.startDevProvision();
        }
    }

    @Override
    public void onFailed(IMTopRequest request, MTopResponse res) {
        ALog.d(TAG, "requestAuthToken(),onFailed,rsp=" + res.data);
        if (strategy.stopped) {
            // DCErrorCode.parseMtopRsp turns the failed response into the error object that the
            // callback receives.
            AlinkHelper.onFailCallbck(strategy.callback, DCErrorCode.parseMtopRsp(res));
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
