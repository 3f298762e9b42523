/*
 * Registers and logs in a phone account through the AccountTest helpers, then refreshes the
 * session. The test checks that the session token changes while the user id and logged-in state
 * stay the same. It also checks that the stored login type is written again during the refresh.
 */
package com.quavidex.alicsmart.aliyun;

import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.activity.AccountTest;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomLoginBusinessTest {

    @Test
    public void refreshSessionTakesNewToken() throws Exception {
        AccountTest.register("13800070010", "pw10");
        AccountTest.logIn("13800070010", "pw10");
        CustomLoginBusiness login = CustomLoginBusiness.getInstance();
        String userId = login.getUserID();
        String token = login.getSessionID();
        // The login type is blanked first, so the last assertion proves the refresh itself writes
        // it.
        SharePreferecnceUtils.setLoginType("");
        login.refreshSession(RuntimeEnvironment.getApplication(), 0, null);
        // The refresh completes asynchronously; the wait ends when the session id differs from the
        // one recorded before it.
        TestUtil.waitFor("new token", () -> !token.equals(login.getSessionID()));
        assertEquals(userId, login.getUserID());
        assertTrue(login.isLogin());
        assertEquals("bluedio", SharePreferecnceUtils.getLoginType());
    }
}
