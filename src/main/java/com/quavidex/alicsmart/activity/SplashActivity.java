/*
 * Splash screen that runs full screen and, 1.5 s after becoming visible, opens LoginActivity and
 * finishes. The delayed message is posted in onStart and removed in onStop, so leaving before it
 * fires skips the jump, and coming back starts a new 1.5 s wait.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.quavidex.alicsmart.R;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private final int MSG_START_MAIN = 101;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_MAIN:
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mHandler.sendEmptyMessageDelayed(MSG_START_MAIN, 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(MSG_START_MAIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When an existing task brings this activity to the front, it closes at once instead of
        // showing the splash again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    /**
     * 是否显示播放栏
     */
    @Override
    protected boolean showPlayer() {
        return false;
    }

    /**
     * Left empty so Back cannot close the splash while the timer runs.
     */
    @Override
    public void onBackPressed() {
    }
}
