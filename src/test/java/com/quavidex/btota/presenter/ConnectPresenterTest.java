/*
 * A Robolectric test of the speaker's BLE side being found, connected and reconnected. It fakes a
 * speaker connected over A2DP plus three LE devices, starts the main screen and each service it
 * asks for, announces the A2DP connection, then feeds scan results into the app's one LE scan
 * callback. It checks three things: only the device named "ATALK" plus "4455", the last two bytes
 * of the speaker's address, gets a GATT link; the app then holds that device's address and
 * broadcasts ACTION_BLE_CONNECT; and a drop opens a second GATT.
 */
package com.quavidex.btota.presenter;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectPresenterTest {

    @Test
    public void findsSpeakerBleSideConnectsAndReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the classic speaker on A2DP, and LE devices nearby: its BLE side is named after it and its address' end
        BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(speaker).setName("ATALK");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
        // Both the A2DP proxy and the adapter-wide profile state report the speaker as connected,
        // so either way of asking finds it.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        final BluetoothDevice ble = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(ble).setName("ATALK4455");
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:01");
        shadowOf(other).setName("ATALK0000");
        // Decoys: the right prefix with another suffix, and a device with no name, both seen
        // before the match.
        BluetoothDevice nameless = adapter.getRemoteDevice("66:77:88:99:AA:02");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Services the screen starts are only recorded; building each one here lets it run, and
        // the loop also picks up services that those services start.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 0);
        }
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        TestUtil.waitFor("LE scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Throws unless exactly one LE scan callback is registered.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(nameless, -40, new byte[0]);
        scan.onLeScan(other, -40, new byte[0]);
        scan.onLeScan(ble, -60, new byte[0]);
        // Two sightings must open only one GATT: the count of 2 checked after the drop is this
        // link plus the retry.
        scan.onLeScan(ble, -50, new byte[0]);
        // Runs main-looper tasks that fall due within three seconds of test time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TestUtil.waitFor("GATT connect", () -> !shadowOf(ble).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(nameless).getBluetoothGatts().isEmpty());

        shadowOf(ble).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        TestUtil.waitFor("connected", () -> ble.getAddress().equals(CSmartApplication.getInstance().getMac()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constants.ACTION_BLE_CONNECT.equals(i.getAction())));

        // a drop: the link is tried again a second later
        shadowOf(ble).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, shadowOf(ble).getBluetoothGatts().size());
        main.pause().stop().destroy();
    }
}
