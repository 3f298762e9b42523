/*
 * Tests three ConfigStrategy implementations: Opple, Wiimu and Xk. Each one, started with Wi-Fi
 * params, must report the device MAC in upper case as a one-entry "mac" map. Bad params or a
 * refused token must fail with a code, and a stopped strategy must report nothing. The vendor
 * classes expose a static mac field that is set before each start. The callback appends results
 * and error codes to a list, which result() drains oldest first.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;
import com.app.opple.dao.DeviceDiscoveryManager;
import com.konke.kalilib.KonkeUtil;
import com.quavidex.alicsmart.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigStrategyTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final IConfigCallback callback = new IConfigCallback() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onFailure(DCErrorCode error) {
            results.add(error.code);
        }
    };

    private Object result() throws Exception {
        TestUtil.waitFor("provisioning result", () -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Generic, so the same helper fills either params type and returns it with its own type.
     */
    private <T extends DCConfigParams> T wifi(T params) {
        params.ssid = "home";
        params.password = "secret";
        return params;
    }

    private DCOppleConfigParams opple() {
        DCOppleConfigParams params = wifi(new DCOppleConfigParams());
        // The Opple strategy needs the phone's IP as an int; the noIp case shows that 0 is
        // refused.
        params.int_ip = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        return params;
    }

    @Test
    public void eachStrategyProvisionsTheDeviceAndReportsItsMac() throws Exception {
        // A lower-case MAC goes in and the upper-case form is reported.
        DeviceDiscoveryManager.mac = "02:00:00:00:00:0a";
        new OppleConfigStrategy(context).startConfig(callback, opple());
        assertEquals(Collections.singletonMap("mac", "02:00:00:00:00:0A"), result());

        EasylinkConnector.mac = "02:00:00:00:00:0b";
        new WiimuConfigStrategy(context).startConfig(callback, wifi(new DCConfigParams()));
        assertEquals(Collections.singletonMap("mac", "02:00:00:00:00:0B"), result());

        KonkeUtil.mac = "02:00:00:00:00:0c";
        new XkConfigStrategy(context).startConfig(callback, wifi(new DCConfigParams()));
        assertEquals(Collections.singletonMap("mac", "02:00:00:00:00:0C"), result());
    }

    @Test
    public void badParamsAndARefusedTokenFail() throws Exception {
        // Plain DCConfigParams instead of DCOppleConfigParams gives PARAMS_ERROR for Opple.
        new OppleConfigStrategy(context).startConfig(callback, wifi(new DCConfigParams()));
        assertEquals("PARAMS_ERROR", result());
        DCOppleConfigParams noIp = opple();
        noIp.int_ip = 0;
        new OppleConfigStrategy(context).startConfig(callback, noIp);
        assertEquals("PARAMS_ERROR", result());
        // A token refused with 3064 is reported with that code.
        MTopBusiness.failNext("3064");
        new OppleConfigStrategy(context).startConfig(callback, opple());
        assertEquals("3064", result());

        // Null params give CONFIG_ERROR for Wiimu and Xk, not PARAMS_ERROR.
        new WiimuConfigStrategy(context).startConfig(callback, null);
        assertEquals("CONFIG_ERROR", result());
        new XkConfigStrategy(context).startConfig(callback, null);
        assertEquals("CONFIG_ERROR", result());
    }

    @Test
    public void stopConfigStopsEachStrategy() throws Exception {
        ConfigStrategy[] strategies = {new OppleConfigStrategy(context), new WiimuConfigStrategy(context),
                new XkConfigStrategy(context)};
        for (ConfigStrategy strategy : strategies) {
            // Each strategy gets the params type it needs and is stopped right after it starts.
            strategy.startConfig(callback, strategy instanceof OppleConfigStrategy ? opple() : wifi(new DCConfigParams()));
            strategy.stopConfig();
        }
        // a token refusal that arrives after the stop
        MTopBusiness.failNext("3064");
        OppleConfigStrategy refused = new OppleConfigStrategy(context);
        refused.startConfig(callback, opple());
        refused.stopConfig();
        // Waits and then runs the main looper's pending tasks, so any late callback would have
        // reached the list.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // On failure, the message lists whatever arrived after the stops.
        assertTrue(results.toString(), results.isEmpty());
        // the late token reply started no transmit and no scan
        assertNull(ReflectionHelpers.getField(strategies[0], "discoveryManager"));
    }
}
