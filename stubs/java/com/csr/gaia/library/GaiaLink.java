// Stand-in for the CSR GAIA library: the serial (SPP) link to the bonded speaker, with hooks a run uses as the speaker.
package com.csr.gaia.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class GaiaLink {
    /** A message's what is its ordinal; DATA carries the frame (byte[]) in obj. */
    public enum Message {
        ERROR, CONNECTED, DISCONNECTED, STREAM, DATA, PACKET;

        public static Message valueOf(int what) {
            return values()[what];
        }
    }

    /** Test hook: every frame the app sent to the speaker while connected. */
    public static final List<byte[]> sent = new ArrayList<>();

    private static GaiaLink instance;
    private Handler handler;
    private boolean connected;

    public static synchronized GaiaLink getInstance() {
        if (instance == null) {
            instance = new GaiaLink();
        }
        return instance;
    }

    /** Test hook: the speaker sends a frame (a button press) to the app. */
    public static void press(byte[] frame) {
        GaiaLink link = getInstance();
        if (link.connected) {
            link.report(Message.DATA, frame);
        }
    }

    public void setReceiveHandler(Handler handler) {
        this.handler = handler;
    }

    public void connect(BluetoothDevice device) {
        // the link opens only to a speaker the phone is bonded with
        connected = BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device);
        report(connected ? Message.CONNECTED : Message.ERROR, null);
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            report(Message.DISCONNECTED, null);
        }
    }

    public void sendData(byte[] data) {
        if (connected) {
            sent.add(data);
        }
    }

    private void report(Message message, Object obj) {
        if (handler != null) {
            handler.obtainMessage(message.ordinal(), obj).sendToTarget();
        }
    }
}
