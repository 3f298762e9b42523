/*
 * Registration screen: a phone number gets a verification code through CheckCode, and the number,
 * the matching passwords and the code are then sent through Register. Both requests receive
 * mHandler, whose switch handles their result codes, a one-second resend countdown on tvGetCode, a
 * 5 s code-request timeout and a 10 s progress-dialog timeout. The counting and count fields are
 * the shared countdown state; MSG_TIMER and MSG_TIME_OUT reset them. On register success, or when
 * the code request reports the number as already registered, control moves to RegisterSuccActivity
 * with the mobile and a mode extra, and this screen finishes.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.CheckCode;
import com.quavidex.alicsmart.cloudhttp.Register;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.ToastUI;

import org.json.JSONException;

public class RegisterActivity extends BaseActivity {

    /**
     * Fires TIME_DELAY (10 000 ms) after showDialog. The register result cases remove it, so it
     * only shows the network error when no result arrived in time.
     */
    private static final int MSG_CLOSE_DIALOG = 10003;
    private static final int TIME_DELAY = 10 * 1000;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_phone)
    EditText edtPhone;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.edt_check_code)
    EditText edtCheckCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;
    @Bind(R.id.lay_scroll)
    LinearLayout layScroll;
    @Bind(R.id.scrollview)
    ScrollView scrollview;
    /**
     * Seconds left in the resend countdown. It starts at 100 and is set back to 100 whenever the
     * countdown ends or times out.
     */
    private int count = 100;
    private static final int MSG_TIMER = 10001;
    private static final int MSG_TIME_OUT = 10002;
    /**
     * True from the get-code tap until the countdown ends or MSG_TIME_OUT arrives; while true, a
     * second code request is blocked.
     */
    private boolean counting = false;
    private ProgressDialog mProgressDialog;
    /**
     * Number captured on the last get-code or submit tap, forwarded as the mobile extra to
     * RegisterSuccActivity.
     */
    private String mobile;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 40004:// 获取服务器注册请求结果
                    Log.e("RegisterActivity", "rao MSG_REQ_REGISTER_SUCC");
                    // The dialog and its timeout are cleared first. Only ret 0 opens
                    // RegisterSuccActivity in registersucc mode; any other ret leaves the screen
                    // as it is.
                    dismissDialog();
                    removeMessages(MSG_CLOSE_DIALOG);
                    ServerRequestResult result = (ServerRequestResult) bundle.getSerializable("result");
                    if (result.getRet() == 0) {
                        Intent intent = new Intent(RegisterActivity.this, RegisterSuccActivity.class);
                        intent.putExtra("register", "registersucc");
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 40005:
                    Log.e("RegisterActivity", "rao MSG_REQ_REGISTER_FAIL");
                    dismissDialog();
                    removeMessages(MSG_CLOSE_DIALOG);
                    // Shows the server's message when a result was attached, otherwise the generic
                    // network error.
                    ServerRequestResult mLoginFail = (ServerRequestResult) bundle.getSerializable("result");
                    if (mLoginFail != null) {
                        String error = mLoginFail.getMsg();
                        Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUI.showShort(R.string.network_error);
                    }
                    break;
                case MSG_TIME_OUT:
                    // Code request got no answer within 5 s of getCheckCode. The pending tick is
                    // stopped and the button text and countdown state are restored, so the user
                    // can ask again.
                    ToastUI.showShort(R.string.network_error);
                    mHandler.removeMessages(MSG_TIMER);
                    tvGetCode.setText(R.string.register_get_check_code);
                    counting = false;
                    count = 100;
                    break;
                case MSG_TIMER:// 倒计时获取验证码
                    // Shows the current count, then decrements it, so the label reads 100, 99 … 1
                    // at one-second steps. After it shows 1, count drops to 0, the label resets
                    // and count returns to 100, about 100 s in all.
                    String resentFormat = getResources().getString(R.string.register_resent);
                    String resent = String.format(resentFormat, count);
                    tvGetCode.setText(resent);
                    count--;
                    if (count > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    } else {
                        tvGetCode.setText(R.string.register_get_check_code);
                        counting = false;
                        count = 100;
                    }
                    break;
                case 40002:
                    Log.e("RegisterActivity", "rao MSG_REQ_CHECKCODE_SUCC");
                    // The code request answered, so the 5 s timeout is cancelled while the
                    // countdown keeps running. A ret of -4 switches to RegisterSuccActivity in
                    // registed mode.
                    removeMessages(MSG_TIME_OUT);
                    ServerRequestResult codeResult = (ServerRequestResult) msg.getData().getSerializable("result");
                    // 返回 -4 时该号码已注册，直接跳转登录
                    if (codeResult.getRet() == -4) {
                        Intent intent = new Intent(RegisterActivity.this, RegisterSuccActivity.class);
                        intent.putExtra("register", "registed");
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 40003:
                    Log.e("RegisterActivity", "rao MSG_REQ_CHECKCODE_FAIL");
                    // Cancels the timeout and shows a toast. The countdown keeps running, so a
                    // retry waits for it to end.
                    removeMessages(MSG_TIME_OUT);
                    ToastUI.showShort(R.string.register_check_code_fail);
                    break;
                case MSG_CLOSE_DIALOG:
                    // Dialog timeout from showDialog: no register result came within 10 s.
                    dismissDialog();
                    ToastUI.showShort(R.string.network_error);
                    break;
            }
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initUi, which uses tvTitle and imgLeft.
        ButterKnife.bind(this);
        initUi();
    }

    private void initUi() {
        tvTitle.setText(R.string.register);
        imgLeft.setImageResource(R.drawable.icon_back);
    }

    private void getCheckCode(String mobile) {
        CheckCode checkCode = new CheckCode(this, mHandler);
        try {
            // The timeout is queued before the request is issued, so a reply arriving through
            // mHandler finds a timeout to remove.
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 5000);
            checkCode.getCodeReq(mobile, "1");
        } catch (JSONException e) {
            // On JSONException the timeout and countdown stay queued, so the user sees the network
            // error after 5 s.
            e.printStackTrace();
        }
    }

    private void register(String mobile, String passwords, String checkCode) {
        Register register = new Register(this, mHandler);
        // The password is passed through MD5Utils.encode, and only that result is handed to
        // Register.
        String encodedPwd = MD5Utils.encode(passwords);
        try {
            // showDialog also queues MSG_CLOSE_DIALOG, so a request that never answers still ends
            // with the dialog closed after 10 s.
            showDialog();
            register.serverRegister(mobile, encodedPwd, checkCode);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all three self-posted message kinds, so no countdown tick, timeout or dialog
        // close runs for the finished activity.
        mHandler.removeMessages(MSG_TIMER);
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        mHandler.removeMessages(MSG_TIME_OUT);
        dismissDialog();
    }

    @OnClick({R.id.lay_left, R.id.tv_get_code, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_get_code:
                // Ignored while counting. An empty phone field sends nothing and leaves counting
                // false.
                if (!counting) {
                    mobile = edtPhone.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        // The first tick is sent before the request, so the label shows 100 at
                        // once.
                        mHandler.sendEmptyMessage(MSG_TIMER);
                        counting = true;
                        getCheckCode(mobile);
                    }
                }
                break;
            case R.id.tv_submit:
                mobile = edtPhone.getText().toString();
                String pwd = edtPwd.getText().toString();
                String pwdCheck = edtPwdCheck.getText().toString();
                String checkCode = edtCheckCode.getText().toString();
                // All four fields must be non-empty, otherwise the tap does nothing. Mismatched
                // passwords show tvTip instead of registering.
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck)
                        && !TextUtils.isEmpty(checkCode)) {
                    if (!pwdCheck.equals(pwd)) {
                        tvTip.setVisibility(View.VISIBLE);
                    } else {
                        tvTip.setVisibility(View.GONE);
                        // pwdCheck equals pwd here, so either value could be passed.
                        register(mobile, pwdCheck, checkCode);
                    }
                }
        }
    }

    private void showDialog() {
        // Each call shows a new dialog and queues another close message.
        mProgressDialog = ProgressDialog.show(RegisterActivity.this, "", getResources()
                .getString(R.string.loading_waiting), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // Null-checked and then cleared, so later calls do nothing, such as the timeout firing
        // after a result.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
