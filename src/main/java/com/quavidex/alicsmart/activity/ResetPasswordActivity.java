/*
 * Runs a three-step password reset on one screen. In step FIRST the user asks for a check code for
 * a phone number and then verifies number plus code. Step SECOND takes the new password twice and
 * submits its MD5 hash. Step THIRD turns the next button into one that closes the screen. The
 * CheckCode and Password helpers report back by posting messages to mHandler, and its codes switch
 * layouts, advance step, show toasts and cancel pending timeouts; the same handler drives a
 * one-per-second resend countdown.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.CheckCode;
import com.quavidex.alicsmart.cloudhttp.Password;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.ToastUI;

import org.json.JSONException;

public class ResetPasswordActivity extends BaseActivity {
    /**
     * Self-sent what codes; they share the handler with the 400xx codes the network helpers post,
     * so they must stay distinct from those.
     */
    private static final int MSG_TIMER = 10001;
    private static final int MSG_TIME_OUT = 10002;
    private static final int MSG_CLOSE_DIALOG = 10003;
    /**
     * Ten seconds, after which MSG_CLOSE_DIALOG closes the progress dialog and reports a network
     * error unless a reply removed it first.
     */
    private static final int TIME_DELAY = 10 * 1000;
    /**
     * Seconds left on the resend countdown; it is shown, then decremented, and set back to 100
     * wherever the countdown stops.
     */
    private int count = 100;
    /**
     * While true, taps on tv_get_code are ignored, so only one countdown and one code request run
     * at a time.
     */
    private boolean counting = false;
    /**
     * Defaults to 0, which is FIRST, so the screen starts at the phone-and-code step.
     */
    private int step;
    private static final int FIRST = 0;
    private static final int SECOND = 1;
    private static final int THIRD = 2;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_phone)
    EditText edtPhone;
    @Bind(R.id.edt_check_code)
    EditText edtCheckCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_next)
    TextView tvNext;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.lay_first)
    LinearLayout layFirst;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.lay_second)
    LinearLayout laySecond;
    @Bind(R.id.lay_third)
    LinearLayout layThird;
    /**
     * Phone number read at step FIRST and reused by resetPwd in step SECOND.
     */
    private String mobile;
    /**
     * Created in verify and reused by resetPwd; step SECOND is only reached after a verify reply,
     * so verify has always run first.
     */
    private Password password;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initUi();
    }

    private void initUi() {
        tvTitle.setText(R.string.reset_password);
        imgLeft.setImageResource(R.drawable.icon_back);
    }

    // 获取验证码
    private void getCheckCode(String mobile) {
        CheckCode checkCode = new CheckCode(this, mHandler);
        try {
            // The timeout is queued before the request so that a 40002 or 40003 reply can remove
            // it; if neither comes within 5000 ms, MSG_TIME_OUT stops the countdown.
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 5000);
            checkCode.getCodeReq(mobile, "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 验证验证码
    private void verify(String username, String verify) {
        password = new Password(this, mHandler);
        try {
            // The dialog and its close timeout are set up before the request, so a reply can
            // dismiss the dialog and remove that timeout.
            showDialog();
            password.verifyPwd(username, verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 重置密码
    private void resetPwd(String mobile, String pwd) {
        // Only the MD5 hash of the new password is sent, never the typed text.
        String newPwd = MD5Utils.encode(pwd);
        try {
            showDialog();
            password.resetPwd(mobile, newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // a reply that comes after onDestroy has nothing left to update
            if (mHandler == null) {
                return;
            }
            // Only the 40003 branch reads this bundle.
            Bundle data = msg.getData();
            switch (msg.what) {
                // 计时器时间到
                case MSG_TIMER:
                    // Example: the first tick shows 100, and the following ticks show 99 down to 1
                    // a second apart; after showing 1, count hits 0, so the button text is
                    // restored and counting ends.
                    String get_code = getResources().getString(R.string.register_resent);
                    String time = String.format(get_code, count);
                    tvGetCode.setText(time);
                    count--;
                    if (count > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    } else {
                        // 倒计时结束
                        tvGetCode.setText(R.string.register_get_check_code);
                        count = 100;
                        counting = false;
                    }
                    break;
                // 获取验证码超时
                case MSG_TIME_OUT:
                    ToastUI.showShort(R.string.network_error);
                    // Stops the countdown so the button can request a code again right away.
                    mHandler.removeMessages(MSG_TIMER);
                    tvGetCode.setText(R.string.register_get_check_code);
                    counting = false;
                    count = 100;
                    break;
                // 获取验证码成功
                case 40002:
                    // Success only cancels the timeout; the countdown keeps running, so the button
                    // stays locked until it ends.
                    removeMessages(MSG_TIME_OUT);
                    break;
                // 获取验证码失败
                case 40003:
                    removeMessages(MSG_TIME_OUT);
                    // 显示提示
                    ServerRequestResult result = (ServerRequestResult) data.getSerializable("result");
                    if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                        ToastUI.showLong(result.getMsg());
                    } else {
                        ToastUI.showShort(R.string.register_check_code_fail);
                    }
                    tvGetCode.setText(R.string.register_get_check_code);
                    count = 100;
                    counting = false;
                    mHandler.removeMessages(MSG_TIMER);
                    break;
                // 验证成功
                case 40008:
                    dismissDialog();
                    // Removes the pending dialog timeout so it cannot later show a network error
                    // for a request that already answered.
                    removeMessages(MSG_CLOSE_DIALOG);
                    // Moves to step SECOND by hiding the phone layout, stopping the countdown and
                    // showing the password layout.
                    layFirst.setVisibility(View.GONE);
                    mHandler.removeMessages(MSG_TIMER);
                    count = 100;
                    laySecond.setVisibility(View.VISIBLE);
                    step = SECOND;
                    tvNext.setText(R.string.register_submit);
                    break;
                // 验证失败
                case 40009:
                    dismissDialog();
                    removeMessages(MSG_CLOSE_DIALOG);
                    ToastUI.showShort(R.string.reset_password_check_code_fail);
                    break;
                // 重置密码成功
                case 40010:
                    dismissDialog();
                    removeMessages(MSG_CLOSE_DIALOG);
                    // Moves to step THIRD, where the next button only closes the screen.
                    laySecond.setVisibility(View.GONE);
                    layThird.setVisibility(View.VISIBLE);
                    step = THIRD;
                    tvNext.setText(R.string.reset_password_login);
                    break;
                // 重置密码失败
                case 40011:
                    dismissDialog();
                    removeMessages(MSG_CLOSE_DIALOG);
                    ToastUI.showShort(R.string.modify_password_fail);
                    break;

                // 关闭进度条
                case MSG_CLOSE_DIALOG:
                    // Reached only when no reply removed this message within TIME_DELAY of
                    // showDialog.
                    dismissDialog();
                    ToastUI.showShort(R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick({R.id.lay_left, R.id.tv_get_code, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_get_code:
                // A tap during a countdown, or with an empty phone field, does nothing.
                if (!counting) {
                    mobile = edtPhone.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        // The first tick is sent at once so the button text changes as soon as it
                        // is tapped.
                        mHandler.sendEmptyMessage(MSG_TIMER);
                        counting = true;
                        getCheckCode(mobile);
                    }
                }
                break;
            case R.id.tv_next:
                switch (step) {
                    case FIRST:
                        String code = edtCheckCode.getText().toString();
                        mobile = edtPhone.getText().toString();
                        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {
                            verify(mobile, code);
                        }
                        break;
                    case SECOND:
                        String pwdCheck = edtPwdCheck.getText().toString();
                        String pwd = edtPwd.getText().toString();
                        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck)) {
                            // The tip is shown on a mismatch and hidden on a match; if either
                            // field is empty, it keeps its current state.
                            if (!pwd.equals(pwdCheck)) {
                                tvTip.setVisibility(View.VISIBLE);
                            } else {
                                tvTip.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck) && pwd.equals(pwdCheck)) {
                                resetPwd(mobile, pwd);
                            }
                        }
                        break;
                    case THIRD:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued ticks and timeouts are removed before the handler is nulled, so none of them runs
        // against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // An open progress dialog is closed so it does not outlive the activity.
        dismissDialog();
    }

    //　显示对话框
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_waiting), true);
        // Each call queues its own close message; reply branches use removeMessages, which removes
        // every pending MSG_CLOSE_DIALOG at once.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    // 关闭对话框
    private void dismissDialog() {
        // The null check lets reply branches and onDestroy both call this without dismissing
        // twice.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
