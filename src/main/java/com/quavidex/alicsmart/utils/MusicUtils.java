/*
 * Manages music audio focus and speaker routing through the system AudioManager. getInstance
 * lazily builds the singleton and fetches the AudioManager from the application context.
 * adjustAudioManagerListener requests or drops music focus with one shared listener; that listener
 * pauses playback on any loss and resumes it on a later regain. mAudioFocusLossState ties the two,
 * so only a regain after a recorded loss restarts playback.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.util.Log;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.music.MediaManager;

public class MusicUtils {
	private static final String TAG = MusicUtils.class.getSimpleName();
	private static MusicUtils mIntance = null;

	private static AudioManager mAudioManager;

	public static MusicUtils getInstance() {
		if (mIntance == null) {
			mIntance = new MusicUtils();
			mAudioManager = (AudioManager) CSmartApplication.getInstance()
					.getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
		}
		return mIntance;
	}

	public int getAudioMode() {
		int mode = 0;
		// Without an AudioManager the method reports 0, the value of AudioManager.MODE_NORMAL.
		if (mAudioManager == null) {
			return mode;
		}
		logShow("getAudioMode: " + mAudioManager.getMode());
		mode = mAudioManager.getMode();
		return mode;
	}

	public void adjustAudioManagerListener(boolean isRequestFocus) {
		if (mAudioManager == null) {
			return;
		}
		if (isRequestFocus) {
			mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} else {
			// Abandoning must pass the same listener object used in the request, so the system can
			// match and release that request.
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
	}

	private boolean mAudioFocusLossState;

	private OnAudioFocusChangeListener mOnAudioFocusChangeListener = new OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			adjustAudioFocus(focusChange);
		}
	};

	private void adjustAudioFocus(int focusChange) {
		logShow("focusChange: " + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			// Resuming depends on a recorded loss, so a gain that did not follow a loss starts
			// nothing.
			if (mAudioFocusLossState) {
				mAudioFocusLossState = false;
				CSmartApplication.getInstance().sendBroadcast(
						new Intent(Constants.ACTION_CHANGEVOLUMN_PLAYER));

				// 恢复阿里云播放
				ALinkManager.getInstance().startTTSOrMusic();

				// 恢复本地音乐播放
				MediaManager.getInstance().startMusic();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			mAudioFocusLossState = true;
			// 暂停阿里云播放
			if (!CSmartApplication.getInstance().getCloudMusic()) {
				ALinkManager.getInstance().pauseTTSOrMusic();
			}
			// 暂停本地音乐
			MediaManager.getInstance().pauseLocalMusic();
			break;
		}
	}

	/**
	 * Relies on getInstance having set mAudioManager. Switches to communication mode before
	 * turning the speakerphone on, and back to normal mode when turning it off.
	 */
	public void setSpeakOn(boolean on) {
		if (on) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		mAudioManager.setSpeakerphoneOn(on);
	}

	private static void logShow(String str) {
		Log.e(TAG, str);
	}
}
