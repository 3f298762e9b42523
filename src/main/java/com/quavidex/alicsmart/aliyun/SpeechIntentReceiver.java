/*
 * Maps Bluetooth media-button broadcasts to MediaManager actions (next, previous, pause, stop and
 * play), acting only on key release. PLAY and PAUSE also share static timing state, so a PLAY
 * followed within a second by a PAUSE is logged as a combined gesture, at most once per three
 * seconds. Broadcasts are ignored when the intent is null or MusicUtils reports audio mode 3.
 */
package com.quavidex.alicsmart.aliyun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.MusicUtils;

@SuppressLint("InlinedApi")
public class SpeechIntentReceiver extends BroadcastReceiver {

	private static final String TAG = SpeechIntentReceiver.class.getSimpleName();

	/**
	 * Static, so the timing state is shared by every instance of this receiver across broadcasts.
	 */
	private static long lastTime = 0;
	private static long playkeyTime=0;
	private static boolean isPlayEnable=false;
	private static boolean isOpera=false;


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || MusicUtils.getInstance().getAudioMode() == 3) {
			logShow("intent is null");
			return;
		}
		logShow("onReceive: " + intent.getAction());
		//蓝牙资源调用
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (null == bundle)
				return;

			KeyEvent keyEvent = (KeyEvent) bundle.get(Intent.EXTRA_KEY_EVENT);
			// Only ACTION_UP is handled, so one press triggers one action rather than two.
			if (null != keyEvent
					&& KeyEvent.ACTION_UP == keyEvent.getAction()) {
				logShow("keyEvent: " + keyEvent.getKeyCode());
				switch (keyEvent.getKeyCode()) {
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						logShow("KEYCODE_MEDIA_NEXT");
						MediaManager.getInstance().playNext();
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						logShow("KEYCODE_MEDIA_PREVIOUS");
						MediaManager.getInstance().playPre();
						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						logShow("KEYCODE_MEDIA_PAUSE");
                        long time = System.currentTimeMillis();
						isOpera = true;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isOpera =false;
							}
						},1000);
						logShow("time:"+time);
						logShow("lastTime:"+lastTime);
						logShow("playkeyTime:"+playkeyTime);
						logShow("isPlayEnable:"+isPlayEnable);
						if(MediaManager.getInstance().isPlaying()){
							logShow("isPlaying");
							MediaManager.getInstance().pauseMusicUser();
						}
						// Example: PLAY at 10000 ms and PAUSE at 10400 with playkeyTime 0 passes
						// (400 < 1000 and 10400 > 3000) and sets playkeyTime to 10400. Another
						// pair ending at 12000 then fails, because 1600 is not over 3000.
						if(time-lastTime<1000&&time-playkeyTime>3000&&isPlayEnable){
							logShow("play+pause:operaSpeech");
							playkeyTime=time;
						}
						// Resetting both makes every PAUSE end the pairing, so a later PAUSE needs
						// a fresh PLAY.
						lastTime = 0;
						isPlayEnable = false;
						break;
					case KeyEvent.KEYCODE_MEDIA_STOP:
						logShow("KEYCODE_MEDIA_STOP");
						MediaManager.getInstance().pauseMusic();
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						logShow("KEYCODE_MEDIA_PLAY_PAUSE");
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						logShow("KEYCODE_MEDIA_PLAY");
						isPlayEnable=true;
						// The next PAUSE reads this timestamp to test the one-second window.
						lastTime = System.currentTimeMillis();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!isOpera){
								}
								isOpera =false;
							}
						},500);
						MediaManager.getInstance().startMusicUser();
						break;
				}
			}
		}
	}

	private void logShow(String msg) {
		Log.e(TAG, msg);
	}
}
