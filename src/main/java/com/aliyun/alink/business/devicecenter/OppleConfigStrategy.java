/*
 * Sends Wi-Fi credentials to a device through the FTC transmitter, then watches for it with
 * DeviceDiscoveryManager and reports the first new MAC found as the config result. startConfig
 * checks that the needed SDK classes exist and that the params are DCOppleConfigParams with a
 * nonzero int_ip. It then stores the callback and params, arms the one-shot success flag and
 * requests an auth token through MTopBusiness with an OppleRequestListener. startDevProvision
 * restarts transmission with the ssid, password and int_ip and starts discovery. stopConfig halts
 * both and disarms the flag.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.linksdk.tools.ALog;
import com.app.opple.dao.DeviceDiscoveryManager;
import com.mxchip.ftc_service.FTC_Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OppleConfigStrategy implements ConfigStrategy {
    private static final String TAG = "AlinkDC_OppleConfigStrategy";

    private Context context;
    private DCConfigParams configParams = null;
    private DeviceDiscoveryManager discoveryManager = null;
    private DeviceDiscoveryManager.IDiscoverCallback discoverCallback = null;
    private FTC_Service ftcService = null;
    IConfigCallback callback;
    ArrayList<String> foundMacs = null;
    // 为true时，发现新设备会回调一次成功并置为false
    boolean stopped;

    public OppleConfigStrategy(Context context) {
        this.stopped = false;
        this.context = context;
        this.foundMacs = new ArrayList<>();
    }

    /**
     * The checks run in order and stop at the first miss, so at most one failure callback is sent;
     * only a missing ALinkBusiness gets its own message.
     */
    public boolean checkDependencies(IConfigCallback cb) {
        boolean ok = false;

        if (!AlinkHelper.isClassExist("com.aliyun.alink.business.alink.ALinkBusiness")) {
            AlinkHelper.onFailCallbck(cb, DCErrorCode.CONFIG_CLASS_NOT_FOUND().setMsg("need AlinkBusiness, import AlinkSDK"));
        }else if (!AlinkHelper.isClassExist("com.mxchip.ftc_service.FTC_Service")
                || !AlinkHelper.isClassExist("com.app.opple.dao.DeviceDiscoveryManager")) {
            AlinkHelper.onFailCallbck(cb, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
        } else {
            ok = true;
        }
        return ok;
    }

    public boolean checkParams(IConfigCallback cb, DCConfigParams params) {
        boolean ok = false;

        // int_ip is later passed to transmitSettings, so zero is rejected here before any network
        // work starts.
        if (!(params instanceof DCOppleConfigParams)) {
            AlinkHelper.onFailCallbck(cb, DCErrorCode.PARAMS_ERROR().setMsg("params is not DCOppleConfigParams type"));
        } else if (((DCOppleConfigParams) params).int_ip == 0) {
            AlinkHelper.onFailCallbck(cb, DCErrorCode.PARAMS_ERROR().setMsg("int_ip =0,ip address illegal"));
        } else {
            ok = true;
        }
        return ok;
    }

    @Override
    public void startConfig(IConfigCallback cb, DCConfigParams params) {
        ALog.d(TAG, "startConfig(),configParams=" + params);
        if (checkDependencies(cb) && checkParams(cb, params)) {
            ftcService = FTC_Service.getInstence();
            this.callback = cb;
            this.configParams = params;

            // Arms the success report before the token request goes out, so a device discovered
            // after provisioning can be reported.
            stopped = true;
            requestAuthToken();
        }
    }

    @Override
    public void stopConfig() {
        ALog.d(TAG, "stopConfig(),call");
        try {
            // Disarms the one-shot success report, so a late discovery result stays silent.
            stopped = false;
            if (ftcService != null) {
                ALog.d(TAG, "stopConfig(),stop");
                ftcService.stopTransmitting();
            }
            if (discoveryManager != null) {
                discoveryManager.stopDiscover();
            }
            ALog.d(TAG, "config stopped success.");
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig(),error," + e);
        }
    }

    /**
     * Relies on ftcService and configParams set by a successful startConfig; any exception here
     * ends in stopConfig and a CONFIG_ERROR to the stored callback.
     */
    final void startDevProvision() {
        ALog.d(TAG, "startDevProvision(),call,params=" + this.configParams);

        try {
            ALog.d(TAG, "startConfig(),stop firstly");
            // Any transmission still running from an earlier call is stopped before the new
            // settings are sent.
            ftcService.stopTransmitting();
            ALog.d(TAG, "startConfig(),[ftc] call FTC interface");
            ftcService.transmitSettings(configParams.ssid, configParams.password, ((DCOppleConfigParams) this.configParams).int_ip, new OppleTransmitCallback(this));
            // The discovery manager and its callback are built once and reused by later
            // provisioning runs.
            if (discoveryManager == null) {
                this.discoverCallback = new OppleDiscoverCallback();
                discoveryManager = new DeviceDiscoveryManager(this.discoverCallback, this.context);
            }
            discoveryManager.startDiscover();
        } catch (Exception e) {
            ALog.d(TAG, "startConfig(),error," + e);
            e.printStackTrace();

            // Stopping first disarms the success flag, so discovery results cannot report success
            // after this failure.
            stopConfig();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("opple config error," + e));
        }
    }

    private void requestAuthToken() {
        OppleConfigRequest api = new OppleConfigRequest();
        MTopBusiness business = new MTopBusiness(new OppleRequestListener(this));
        business.request(api, null);
    }

    class OppleDiscoverCallback implements DeviceDiscoveryManager.IDiscoverCallback {
        public OppleDiscoverCallback() {

        }

        @Override
        public void success(List<String> list) {
            // Only reports while armed; after one report or after stopConfig, further results are
            // ignored.
            if (stopped) {
                ALog.d(TAG, "OppleDiscovery,success(),list = " + list.toString());
                for (String mac : list) {
                    // Example: the list [aa:bb:cc] with that MAC absent from foundMacs yields
                    // {mac: AA:BB:CC}. Each MAC is checked both as given and upper-cased, it is
                    // reported upper-cased, and the loop stops after the first report.
                    if (!(foundMacs.contains(mac.toUpperCase()) || foundMacs.contains(mac))) {
                        Map retMap = new HashMap<>();
                        retMap.put("mac", mac.toUpperCase());
                        AlinkHelper.onSuccCallback(retMap, callback);
                        stopped = false;
                        break;
                    }
                }
            }
        }

        @Override
        public void fail(String msg) {
            ALog.d(TAG, "OppleDiscovery,fail(),msg = " + msg);
            // Unlike success, a failure is reported whether or not the flag is armed.
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_FAILURE().setMsg("Opple fail:" + msg));
        }
    }

}
