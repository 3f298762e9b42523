/*
 * Voice-control screen that starts a recording when it opens and follows broadcasts to show each
 * stage of a voice command. onCreate makes the status bar translucent and adds a transparent
 * spacer, binds the views and registers a receiver for four actions. It then calls initUI, which
 * starts recording unless AppUtil.getPhoneState() returns true. The receiver moves the text and
 * image through listening, checking, result and complete states. The result state reads asr_ret
 * and tts_text stored on CSmartApplication, which initUI and the receiver both reset to empty.
 * Tapping the mic image asks to record again, subject to an audio-mode check, a three-second
 * throttle and device and bind checks.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.MusicUtils;
import com.umeng.analytics.MobclickAgent;

public class SpeechCtrActivity extends AppCompatActivity {
    private static final String TAG = SpeechCtrActivity.class.getSimpleName();
    @Bind(R.id.img_right)
    ImageView mImg_right;
    @Bind(R.id.img_ctr)
    ImageView imgCtr;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.tv_speech_content)
    TextView tvSpeechContent;
    @Bind(R.id.ll_speech_defalut)
    LinearLayout mLl_speech_defalut;
    @Bind(R.id.rl_speechCtrHistory)
    RelativeLayout mRl_speechCtrHistory;
    /**
     * Time of the last accepted mic tap in milliseconds. Starting at 0 lets the first tap through.
     */
    private long lastTime = 0;
    /**
     * Set by animSpeechCtrPicture and cleared in onDestroy. The anim-stop branch only stops it
     * when it is non-null.
     */
    private AnimationDrawable animation;
    private CSmartReceiver mReceiver;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_ctr);
        // With a translucent status bar the content draws under it. The spacer view and the
        // fits-system-windows root below keep the layout clear of that area.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusView = createStatusView(this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(statusView);
        // The root of the inflated layout is the first child of android.R.id.content, so this line
        // needs setContentView to have run first.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        // With ADJUST_PAN the window shifts up rather than resizing when a soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Views are bound before the receiver is registered and before initUI, because the
        // receiver callbacks and initUI both dereference the bound fields.
        ButterKnife.bind(this);
        regReceiver();
        initUI();
    }

    private void logShow(String info) {
        Log.e(TAG, info);
    }

    private void initUI() {
        // Recording starts here only when getPhoneState() is false. asr_ret and tts_text are then
        // reset so a later result broadcast shows only this session's text.
        if (!AppUtil.getPhoneState()) {
            // 设置录音模式并开始录音
            SpeechManager.getInstance().switchRecModeType(401);
            sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
            // 重置asr_ret和tts_text
            CSmartApplication.getInstance().setAsr_ret("");
            CSmartApplication.getInstance().setTts_text("");
        }
        mImg_right.setImageResource(R.drawable.speechctrhistory_icon);
        // The isAnimation flag on CSmartApplication decides whether the screen opens with the
        // animated drawable or the static icon.
        if (CSmartApplication.getInstance().isAnimation()) {
            animSpeechCtrPicture();
        } else {
            imgCtr.setImageResource(R.drawable.ic_speech_one);
        }
    }

    private void animSpeechCtrPicture() {
        imgCtr.setImageResource(R.drawable.anim_ctr);
        // The cast requires anim_ctr to be an AnimationDrawable; any other drawable type throws a
        // ClassCastException here.
        animation = (AnimationDrawable) imgCtr.getDrawable();
        animation.start();
    }

    @OnClick({R.id.img_ctr, R.id.lay_left, R.id.rl_speechCtrHistory})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.img_ctr:
                // While getPhoneState() returns true, a mic tap does nothing at all.
                if (!AppUtil.getPhoneState()) {
                    // 无音频设备
                    if (MusicUtils.getInstance().getAudioMode() == 3) {
                        // The no-device toast is shown before the throttle check, so it can appear
                        // on every tap.
                        ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
                        toastDialogFragment.setArguments(bundle);
                        toastDialogFragment.show(getSupportFragmentManager(), "");
                    } else {
                        long time = System.currentTimeMillis();
                        // Example: a tap at 10000 ms is accepted and sets lastTime to 10000. A tap
                        // at 12500 ms (difference 2500) is ignored, and one at 13001 ms is
                        // accepted.
                        if ((time - lastTime) > 3000) {
                            logShow("operaSpeech");
                            if (CSmartApplication.getInstance().getHasDevice()) {
                                if (CSmartApplication.getInstance().isHasBind()) {
                                    // 设置录音模式
                                    SpeechManager.getInstance().switchRecModeType(401);
                                    // 开始录音
                                    sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                                } else {
                                    ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                                    toastDialogFragment.setArguments(bundle);
                                    toastDialogFragment.show(getSupportFragmentManager(), "");
                                }
                                // The timestamp is updated whether recording started or the
                                // not-bound toast was shown. It is not updated on the no-device
                                // path, so that toast can repeat without delay.
                                lastTime = time;
                            } else {
                                ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                                toastDialogFragment.setArguments(bundle);
                                toastDialogFragment.show(getSupportFragmentManager(), "");
                            }
                        }
                    }
                }
                break;
            case R.id.rl_speechCtrHistory:
                startActivity(new Intent(this, SpeechCtrHistoryActivity.class));
                break;
        }
    }

    /**
     * Builds a view as tall as the system status bar so it can be placed over that strip. The
     * height comes from the platform's status_bar_height dimension, which is looked up by name.
     */
    private View createStatusView(Activity activity) {
        // 获得状态栏高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        // A colour with zero alpha makes the spacer fully transparent, so whatever lies behind the
        // status bar still shows through.
        statusView.setBackgroundColor(Color.parseColor("#00000000"));
        return statusView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent tracks each visit to this screen through the paired onResume and onPause
        // calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ButterKnife.unbind(this);
        // The receiver is registered once in onCreate, so it is unregistered exactly once here.
        unregisterReceiver(mReceiver);
        // Passing null removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        animation = null;
    }

    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_ANIM_START);
        filter.addAction(Constants.ACTION_ANIM_STOP);
        filter.addAction(Constants.ACTION_STATUS_PREPARED);
        filter.addAction(Constants.ACTION_STATUS_COMPLETE);
        registerReceiver(mReceiver, filter);
    }

    /**
     * The receiver is registered without a handler, so onReceive runs on the main thread and can
     * update the views directly.
     */
    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action.toString());
            if (action.equals(Constants.ACTION_ANIM_START)) { // 开始录音
                tvStatus.setText(R.string.speech_status_listening);
                // In every state except the result state, the content text is hidden and the
                // default layout is shown; the result branch swaps them the other way.
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
                animSpeechCtrPicture();
            } else if (action.equals(Constants.ACTION_ANIM_STOP)) { // 停止录音 开始识别
                tvStatus.setText(R.string.speech_status_checking);
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
                if (animation != null) {
                    animation.stop();
                    // The static icon replaces the animated drawable only when an animation was
                    // actually started.
                    imgCtr.setImageResource(R.drawable.ic_speech_one);
                }
            } else if (action.equals(Constants.ACTION_STATUS_PREPARED)) { // 显示语音识别内容 和 日志内容
                tvStatus.setText(CSmartApplication.getInstance().getAsr_ret());
                tvSpeechContent.setText(CSmartApplication.getInstance().getTts_text());
                tvSpeechContent.setVisibility(View.VISIBLE);
                mLl_speech_defalut.setVisibility(View.INVISIBLE);

                // Both values are cleared once shown, so a repeated result broadcast displays
                // empty text rather than the old result.
                CSmartApplication.getInstance().setAsr_ret("");
                CSmartApplication.getInstance().setTts_text("");
            } else if (action.equals(Constants.ACTION_STATUS_COMPLETE)) { // 操作完成
                tvStatus.setText(R.string.speech_status_complete);
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
            }
        }
    }
}
