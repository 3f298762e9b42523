/*
 * Confirmation and login screen opened from RegisterActivity. It shows the mobile from the intent
 * and, depending on the register extra, either the just-registered layout or a log-in layout with
 * a forgot-password link. Submitting a non-empty password calls Login with the MD5Utils-encoded
 * password while a progress dialog shows. The handler's 40000 and 40001 cases cover success and
 * failure, and a 10 s message closes the dialog if nothing comes. On success it configures
 * CustomLoginBusiness and AlinkLoginBusiness and saves the credentials and login type, then opens
 * MainActivity one second later and finishes.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.Login;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.ToastUI;
import com.quavidex.alicsmart.weidge.CircleImageView;

import org.json.JSONException;

public class RegisterSuccActivity extends BaseActivity {

    private static final String TAG = RegisterSuccActivity.class.getSimpleName();
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 10 * 1000;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_ali_cover)
    CircleImageView imgAliCover;
    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_regist_succ)
    TextView tvRegistSucc;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;
    @Bind(R.id.tv_forget)
    TextView tvForget;
    /**
     * Replaced by the result from the success message; this initial instance is not read before
     * that.
     */
    private ServerRequestResult mLoginResult = new ServerRequestResult();
    private Context mContext;
    private ProgressDialog mProgressDialog;

    private String pwd;
    private String mobile;
    private Login mServerLogin;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops every message that arrives before onCreate sets mContext.
            if (mContext == null) {
                return;
            }
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 40000:// 获取服务器登录请求结果
                    logShow("MSG_REQ_LOGIN_SUCC");
                    // The navigation runs 1 s later on a new Handler of this thread, so the login
                    // setup below finishes first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissDialog();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                    mLoginResult = (ServerRequestResult) bundle.getSerializable("result");
                    CustomLoginBusiness.getInstance().setLoginTyoe("login.quavidex");
                    // The server content from the result goes to CustomLoginBusiness ahead of the
                    // AlinkLoginBusiness.login call.
                    CustomLoginBusiness.getInstance().SetContent(mLoginResult.getContent());
                    AlinkLoginBusiness.getInstance().login(getApplicationContext(), null);
                    // Stores the mobile and the typed password joined by a colon, for example
                    // 12345:abcd, and marks the login type.
                    SharePreferecnceUtils.setLoginInfo(mobile + ":" + pwd);
                    SharePreferecnceUtils.setLoginType("bluedio");
                    break;
                case 40001:
                    logShow("MSG_REQ_LOGIN_FAIL");
                    ServerRequestResult mLoginFail = (ServerRequestResult) bundle.getSerializable("result");
                    // A failure without an attached result falls back to the network-error toast.
                    // Either way the dialog closes 1 s later.
                    if (mLoginFail != null) {
                        String error = mLoginFail.getMsg();
                        Toast.makeText(RegisterSuccActivity.this, error, Toast.LENGTH_LONG).show();
                    } else {
                        ToastUI.showShort(R.string.network_error);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissDialog();
                        }
                    }, 1000);
                    break;
                case MSG_CLOSE_DIALOG:
                    // Timeout from showDialog. The success case does not remove it, so after a
                    // success dismissDialog finds no dialog and does nothing.
                    dismissDialog();
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_registersucc;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ButterKnife.bind(this);
        // mobile is read before initUi because initUi displays it.
        mobile = getIntent().getStringExtra("mobile");
        initUi();
    }

    private void initUi() {
        // registersucc changes only the title. registed turns the screen into a login prompt: it
        // sets the title, hides the success line, swaps the tip and shows the forget link. Other
        // strings change only the username.
        String from = getIntent().getStringExtra("register");
        tvUsername.setText(mobile);
        if (from.equals("registersucc")) {
            tvTitle.setText(R.string.register_succ);
        } else if (from.equals("registed")) {
            tvTitle.setText(R.string.login);
            tvRegistSucc.setVisibility(View.GONE);
            tvTip.setText(R.string.register_succ_tip_pwd_registed);
            tvForget.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.lay_left, R.id.tv_submit, R.id.tv_forget})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                break;
            case R.id.tv_forget:
                // Leaves this screen for password reset and finishes it.
                startActivity(new Intent(this, ResetPasswordActivity.class));
                finish();
                break;
            case R.id.tv_submit:
                pwd = edtPwd.getText().toString();
                // Taps with an empty password are ignored.
                if (!TextUtils.isEmpty(pwd)) {
                    serverLogin(pwd);
                }
                break;
        }
    }

    private void serverLogin(String pwd) {
        // One Login instance is created on the first submit and reused afterwards, always built
        // with mHandler.
        if (mServerLogin == null) {
            mServerLogin = new Login(mContext, mHandler);
        }
        showDialog();
        try {
            // If serverLogin throws JSONException, the dialog stays until the 10 s close message.
            mServerLogin.serverLogin(mobile, MD5Utils.encode(pwd));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void logShow(String str) {
        Log.e(TAG, str);
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources()
                .getString(R.string.loading_login), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending dialog timeout before the handler reference is dropped.
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        mHandler = null;
    }
}
