/*
 * Robolectric tests for AuthTokenListener around a DeviceAuthBusiness, driven through MTopBusiness
 * requests or by calling the listener directly. The IConfigCallback appends each success value or
 * error code to a shared list. result() waits for an entry and removes the oldest one. As the
 * asserts show, MTopBusiness.failNext makes the next request fail with the given code.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.quavidex.alicsmart.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenListenerTest {

    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final IMTopRequest request = new IMTopRequest() {
    };

    private AuthTokenListener listener() {
        // On success the callback is given the binding string passed here.
        return new AuthTokenListener(new DeviceAuthBusiness("device", "binding", new IConfigCallback() {
            @Override
            public void onSuccess(Object result) {
                results.add(result);
            }

            @Override
            public void onFailure(DCErrorCode error) {
                results.add(error.code);
            }
        }));
    }

    private Object result() throws Exception {
        TestUtil.waitFor("auth result", () -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void theDeviceGetsTheAuthTokenAndIsBound() throws Exception {
        new MTopBusiness(listener()).request(request, null);
        assertEquals("binding", result());
    }

    @Test
    public void alreadyBoundCountsAsBoundOtherRepliesFail() throws Exception {
        // Code 3086 still ends in success with the binding, while 3001 is passed on as the error
        // code.
        MTopBusiness.failNext("3086");
        new MTopBusiness(listener()).request(request, null);
        assertEquals("binding", result());
        MTopBusiness.failNext("3001");
        new MTopBusiness(listener()).request(request, null);
        assertEquals("3001", result());

        MTopResponse noToken = new MTopResponse();
        // A successful reply whose data is an empty JSON array carries no token and gives
        // AUTH_ERROR.
        noToken.data.data = "[]";
        listener().onSuccess(request, noToken);
        assertEquals("AUTH_ERROR", result());
        // a failure with no data body fails the auth too
        noToken.data = null;
        // The listener's failure path is called directly, without a request.
        listener().onFailed(request, noToken);
        assertEquals("AUTH_ERROR", result());
    }
}
