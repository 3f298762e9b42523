/*
 * Ties the lifetime of the shared SpeechManager singleton to this Android service: speech is set
 * up when the service is created and torn down when it is destroyed. Each start request stops
 * Bluetooth SCO. Clients that bind receive a Messenger backed by this service's handler.
 */
package com.aliyun.alink.page.soundbox.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;

public class SpeechService extends Service {

    public static final int MSG_SERVICE_FROM_ACTIVITY = 101;
    public static final int MSG_SERVICE_FROM_RECEIVER = 102;
    public static final int MSG_SERVICE_TO_ACTIVITY = 103;

    public static final String KEY_ACTIVITY_DATA = "data";
    public static final String KEY_ACTIVITY_TOKEN = "token";


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    /**
     * Binding returns this Messenger's binder, so messages sent by bound clients are delivered to
     * the handler above.
     */
    private final Messenger mServiceMessenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        SpeechManager.getInstance().destroySpeech();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        SpeechManager.getInstance().initSpeech(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every startService call, not only the first, so each start request stops
        // SCO again.
        SpeechManager.getInstance().stopBlueSco();
        return super.onStartCommand(intent, flags, startId);
    }
}
