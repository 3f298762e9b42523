package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.mxchip.ftc_service.FTC_Listener;

/**
 * FTC transmit result; only logged, since success is reported by the discovery scan.
 */
public class OppleTransmitCallback implements FTC_Listener {
    private static final String TAG = "AlinkDC_OppleConfigStrategy";

    /**
     * The strategy is not kept, so this callback never changes its state.
     */
    public OppleTransmitCallback(OppleConfigStrategy strategy) {
    }

    @Override
    public void onTransmitted() {
        ALog.d(TAG, "[ftc] settings transmitted");
    }
}
