/*
 * Shows a full-screen AMap navigation view for a destination named in the intent. onCreate asks
 * AMapNavi for a drive route from the location held by GaodeUtils. onCalculateRouteSuccess shows
 * and speaks a summary. The TTS callback then calls startNavi, so GPS guidance begins only once
 * the announcement ends or fails. A receiver registered in onCreate and removed in onDestroy
 * finishes the activity.
 */
package com.quavidex.gaode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.GaodeUtils;
import com.quavidex.gaode.gutils.ICallBack;
import com.quavidex.gaode.gutils.TTS;

/**
 * Drives from the last fix to INTENT_LATITUDE/INTENT_LONGITUDE: the route is announced by voice,
 * then navigation starts. ACTION_NAVI_STOP closes it.
 */
public class NaviLocationActivity extends AppCompatActivity implements AMapNaviListener {
    private AMapNavi mAMapNavi;
    private AMapNaviView mNaviView;
    private String mDestination;
    private final TTS mTTS = new NaviTTS();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The name only labels the view and fills the spoken text; the coordinates come from
        // separate extras.
        mDestination = intent.getStringExtra(Constants.INTENT_DESTINATION);
        mNaviView = new AMapNaviView(this);
        mNaviView.setText(mDestination);
        setContentView(mNaviView);
        registerReceiver(mReceiver, new IntentFilter(Constants.ACTION_NAVI_STOP));

        mTTS.init();
        // The callback ignores the code, so an error in speech starts navigation just as
        // completion does. It must be set before any text plays, since NaviTTS calls it without a
        // check.
        mTTS.setCallback(new ICallBack() {
            @Override
            public void onCompleted(int code) {
                mAMapNavi.startNavi(AMapNavi.GPS);
            }
        });
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // The listener is added before the route request so that onCalculateRouteSuccess reaches
        // this activity.
        mAMapNavi.addAMapNaviListener(this);
        AMapLocation location = GaodeUtils.getInstance().getaMapLocation();
        // The last fix is used without a null check, so one must exist. Missing target extras
        // default to 0, 0.
        mAMapNavi.calculateDriveRoute(location.getLatitude(), location.getLongitude(),
                intent.getDoubleExtra(Constants.INTENT_LATITUDE, 0), intent.getDoubleExtra(Constants.INTENT_LONGITUDE, 0));
    }

    @Override
    public void onCalculateRouteSuccess(int pathLength) {
        // navi_start is formatted with the destination name and the route length.
        String text = getString(R.string.navi_start, mDestination, pathLength);
        mNaviView.setText(text);
        mTTS.playText(text);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        mTTS.destroy();
        // Guidance is stopped before the shared navigator is destroyed.
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        super.onDestroy();
    }

    /**
     * Navigation voice through the speaker's TTS; the callback gets 0 when the text is spoken,
     * otherwise the error.
     */
    private static class NaviTTS implements TTS {
        /**
         * volatile, so isPlaying sees the value cleared inside the speech listener's callbacks.
         */
        private volatile boolean mPlaying;
        private ICallBack mCallBack;

        @Override
        public void init() {
        }

        @Override
        public void playText(String str) {
            mPlaying = true;
            SpeechManager.getInstance().playTTSText(str, new SpeechManager.onTTSEventListener() {
                @Override
                public void onPrepared(int what) {
                }

                @Override
                public void onError(int what) {
                    mPlaying = false;
                    // The error code goes to the callback; the activity's callback starts
                    // navigation anyway.
                    mCallBack.onCompleted(what);
                }

                @Override
                public void onCompletion() {
                    mPlaying = false;
                    mCallBack.onCompleted(0);
                }
            });
        }

        @Override
        public void stopSpeak() {
            ALinkManager.getInstance().releaseTTS(false);
            mPlaying = false;
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public void destroy() {
            // The speaker's TTS is released only while speech is still running.
            if (isPlaying()) {
                stopSpeak();
            }
        }

        @Override
        public void setCallback(ICallBack iCallBack) {
            mCallBack = iCallBack;
        }
    }
}
