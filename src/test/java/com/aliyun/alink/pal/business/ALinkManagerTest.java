/*
 * Exercises ALinkManager directly, without the UI. It covers starting and stopping the cloud
 * session for a registered speaker, and the classic Bluetooth path of discovery, bonding and an
 * SPP link. setUp stops any session still running, enables the shadow adapter and records each
 * connection callback as text in events, so tests can check both which callbacks came and their
 * order. Cloud replies arrive on other threads, so every wait goes through TestUtil.waitFor, which
 * idles the main looper between polls.
 */
package com.aliyun.alink.pal.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.device.AlinkDevice;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.alicsmart.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ALinkManagerTest {

    private final ALinkManager manager = ALinkManager.getInstance();
    private final StringBuilder events = new StringBuilder();
    private BluetoothAdapter adapter;
    private BluetoothDevice speaker;

    @Before
    public void setUp() throws Exception {
        manager.stopALink();
        // The UUID clears some time after stopALink returns, so waiting for null keeps an earlier
        // test's session out of this one.
        TestUtil.waitFor("no session", () -> manager.getUUID() == null);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        speaker = adapter.getRemoteDevice("00:11:22:33:44:66");
        manager.setBluetoothEventListener(new ALinkManager.onBluetoothEventListener() {
            @Override
            public void onConnectComplete() {
                events.append("connected;");
            }

            @Override
            public void onConnectError() {
                events.append("error;");
            }

            @Override
            public void onDisConnectComplete() {
                events.append("disconnected;");
            }
        });
    }

    /**
     * Sends a cloud request and waits until a callback answers: "ok" on success, otherwise the
     * error's sub-message. params must come as name/value pairs, because an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private String cloud(String method, String... params) throws Exception {
        // A one-slot array lets the anonymous listener store the answer that the lambda below
        // reads.
        final String[] answer = new String[1];
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod(method);
        for (int i = 0; i < params.length; i += 2) {
            request.putParam(params[i], params[i + 1]);
        }
        new ALinkBusinessEx().request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                answer[0] = "ok";
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                answer[0] = error.getSubMsg();
            }
        });
        TestUtil.waitFor(method, () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void sessionStopsStartsAgainAndReleasesItsSerial() throws Exception {
        AlinkParams params = new AlinkParams();
        params.context = RuntimeEnvironment.getApplication();
        params.devModel = "BLUEDIO_ENTERTAINMENT_ATALK_BLUEEDIO_001";
        params.mac = speaker.getAddress();
        params.sn = "sn-1";
        // Binds the model and MAC that params carry to the user, so the session below starts for a
        // known device.
        cloud("mtop.openalink.app.core.device.register.byuser", "model", params.devModel, "mac", params.mac);
        // Clearing the token first means a non-null token proves this start fetched it.
        manager.setToken(null);
        manager.startALink(params);
        // the session's player is up once it has fetched the speech token (a stop before that races it)
        TestUtil.waitFor("UUID and player", () -> manager.getUUID() != null && manager.getToken() != null);
        final String uuid = manager.getUUID();

        manager.stopALink();
        // isALinkStart turns false at once, while both UUIDs clear later, hence the wait.
        assertFalse(manager.isALinkStart());
        TestUtil.waitFor("stopped", () -> manager.getUUID() == null && AlinkDevice.getInstance().getDeviceUUID() == null);
        manager.setToken(null);
        manager.startALink(params);
        // The same model and MAC must give back the same UUID.
        TestUtil.waitFor("UUID and player again", () -> uuid.equals(manager.getUUID()) && manager.getToken() != null);
        // a prompt restart still stops the old player first, so a new one fetches its token
        manager.stopALink();
        manager.setToken(null);
        manager.startALink(params);
        TestUtil.waitFor("new player after a prompt restart", () -> manager.getToken() != null);

        manager.stopALink();
        manager.unRegisterALink();
        // Unregistering counts as finished once binding the old UUID fails with "device not
        // registered"; the inner cloud call repeats until that happens.
        TestUtil.waitFor("serial released", () -> "device not registered".equals(cloud("mtop.openalink.app.core.user.binddevice", "uuid", uuid)));
    }

    @Test
    public void classicBluetoothDiscoversBondsAndConnectsSpp() throws Exception {
        manager.discoveringDevices();
        TestUtil.waitFor("discovering", () -> adapter.isDiscovering());
        // The main clock is run for the same 500 ms given to cancelFindDevices before discovery
        // must be off.
        manager.cancelFindDevices(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TestUtil.waitFor("discovery cancelled", () -> !adapter.isDiscovering());

        // Makes the shadow device accept createBond.
        shadowOf(speaker).setCreatedBond(true);
        manager.createBond(speaker);
        TestUtil.waitFor("bonded", () -> speaker.getBondState() == BluetoothDevice.BOND_BONDED);

        manager.connect(speaker);
        // events must hold exactly one callback, connected; disconnect must then add exactly one
        // more.
        TestUtil.waitFor("SPP connect", () -> events.length() > 0);
        assertEquals("connected;", events.toString());
        assertTrue(manager.isConnected());
        manager.disconnect();
        TestUtil.waitFor("SPP closed", () -> !manager.isConnected() && events.toString().equals("connected;disconnected;"));
    }

    @Test
    public void sppConnectFailureIsReported() throws Exception {
        // the speaker refuses the SPP link
        speaker.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        manager.connect(speaker);
        TestUtil.waitFor("SPP connect", () -> events.length() > 0);
        // Only the error callback may fire, and no link may be left open.
        assertEquals("error;", events.toString());
        assertFalse(manager.isConnected());
    }
}
