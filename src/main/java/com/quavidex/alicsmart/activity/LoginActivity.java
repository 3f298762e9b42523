/*
 * Runs the account login screen, which signs in either against the app's own server with a mobile
 * number and password, or through CustomLoginBusiness's Taobao login. On success it opens
 * MainActivity and finishes. Server replies arrive as messages on mHandler, which is handed to
 * Login. Each attempt also queues two timers on that handler: a 10 s dialog close and an 11 s
 * network error toast. A successful server login saves "mobile:password" with the type "bluedio",
 * and a Taobao login saves "taobao"; onCreate reads these back to log in again automatically.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.Login;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.ToastUI;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * MSG_CLOSE_DIALOG and TIME_DELAY share the value 10000 but play different roles: one is a
     * message code, the other a delay in milliseconds.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 10000;
    private static final int MSG_REQ_LOGIN_SUCC = 40000;
    private static final int MSG_REQ_LOGIN_FAIL = 40001;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_user)
    EditText edtUser;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.iv_pwd_switch)
    ImageView ivSwitch;
    private Context mContext;
    private Login mServerLogin;
    private ServerRequestResult mLoginResult = new ServerRequestResult();
    private ProgressDialog mProgressDialog;
    /**
     * These hold the credentials of the current attempt and are saved by the success branch, so
     * they must be set before serverLogin is called.
     */
    private String mMobile, mPassword;
    private static final int MSG_NET_ERROR = 10101;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message is ignored until onCreate has set mContext.
            if (null != mContext) {
                Bundle bundle;
                bundle = msg.getData();
                switch (msg.what) {
                    case MSG_REQ_LOGIN_SUCC:
                        logShow("MSG_REQ_LOGIN_SUCC");
                        // Cancels the 11 s network error toast queued by serverLogin. The 10 s
                        // MSG_CLOSE_DIALOG stays queued, which is harmless because dismissDialog
                        // tolerates a second call.
                        removeMessages(MSG_NET_ERROR);
                        // The move to MainActivity waits 1 s on a separate Handler, so the session
                        // setup below runs first while the dialog stays up.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }
                        }, 1000);
                        // The reply's content and the login type are given to CustomLoginBusiness
                        // before AlinkLoginBusiness.login starts.
                        ServerRequestResult mLoginSucc = (ServerRequestResult) bundle.getSerializable("result");
                        CustomLoginBusiness.getInstance().setLoginTyoe("login.quavidex");
                        CustomLoginBusiness.getInstance().SetContent(mLoginSucc.getContent());
                        AlinkLoginBusiness.getInstance().login(LoginActivity.this.getApplicationContext(), null);
                        // Saved in the form that onCreate splits on ":"; for example, user1 with
                        // pw1 is stored as "user1:pw1".
                        SharePreferecnceUtils.setLoginInfo(mMobile + ":" + mPassword);
                        SharePreferecnceUtils.setLoginType("bluedio");
                        break;
                    case MSG_REQ_LOGIN_FAIL:
                        logShow("MSG_REQ_LOGIN_FAIL");
                        // A failure also cancels the pending network error toast. A null result
                        // leaves no server message to show, so the generic network error is used
                        // instead.
                        removeMessages(MSG_NET_ERROR);
                        ServerRequestResult mLoginFail = (ServerRequestResult) bundle.getSerializable("result");
                        if (mLoginFail != null) {
                            String error = mLoginFail.getMsg();
                            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                        } else {
                            ToastUI.showShort(R.string.network_error);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        }, 1000);
                        break;
                    case MSG_NET_ERROR:
                        ToastUI.showShort(R.string.network_error);
                        dismissDialog();
                        break;
                    // Fires TIME_DELAY after showDialog and drops any success or failure messages
                    // still queued. MSG_NET_ERROR is not removed here, so with no reply the dialog
                    // closes at 10 s and the network error toast follows at 11 s.
                    case MSG_CLOSE_DIALOG:
                        removeMessages(MSG_REQ_LOGIN_SUCC);
                        removeMessages(MSG_REQ_LOGIN_FAIL);
                        dismissDialog();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        tvTitle.setText(R.string.login);
        // Only the types "bluedio" and "taobao" start an automatic login; any other value leaves
        // the form empty.
        String type = SharePreferecnceUtils.getLoginType();
        if (type.equals("bluedio")) {
            String info = SharePreferecnceUtils.getLoginInfo();
            // A first part equal to "0" counts as no saved account. For "user1:pw1" the fields are
            // filled with user1 and pw1, and serverLogin runs at once.
            String[] str = info.split(":");
            logShow("saved login: " + !str[0].equals("0"));
            if (!str[0].equals("0")) {
                mMobile = str[0];
                edtUser.setText("" + mMobile);
                mPassword = str[1];
                edtPwd.setText("" + mPassword);
                serverLogin();
            }
        } else if (type.equals("taobao")) {
            taobaoLogin();
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @OnClick({R.id.iv_wechat, R.id.iv_weibo, R.id.tv_done, R.id.tv_forget, R.id.tv_regist, R.id.iv_taobao, R.id.iv_pwd_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The WeChat and Weibo icons only show the toast_no_function message.
            case R.id.iv_wechat:
                toastNoFunction();
                break;
            case R.id.iv_weibo:
                toastNoFunction();
                break;
            // 通过服务器登录账号
            case R.id.tv_done:
                mMobile = edtUser.getText().toString();
                mPassword = edtPwd.getText().toString();
                // Both fields must be non-empty; otherwise a ToastDialogFragment shows login_empty
                // and no request is made.
                if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mPassword)) {
                    ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.INTENT_TOAST, getString(R.string.login_empty));
                    toastDialogFragment.setArguments(bundle);
                    toastDialogFragment.show(getSupportFragmentManager(), "");
                } else {
                    serverLogin();
                }
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.tv_regist:
                // 跳转注册界面
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.iv_taobao:
                taobaoLogin();
                break;
            case R.id.iv_pwd_switch:
                // ivSwitch's selected state records how the password is shown: selected means
                // plain text, unselected means masked.
                if (ivSwitch.isSelected()) {
                    ivSwitch.setSelected(false);
                    // 隐藏文本
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivSwitch.setSelected(true);
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // 把光标设置到内容末尾
                CharSequence text = edtPwd.getText();
                // Setting the selection to the text length puts the cursor after the last
                // character. This is done only when the text is Spannable, as Selection requires.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
        }
    }

    private void toastNoFunction() {
        ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_function));
        toastDialogFragment.setArguments(bundle);
        toastDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * showDialog also starts the 10 s close timer. That timer is the only thing that closes the
     * dialog when onSuccess receives a null session, since that case does nothing.
     */
    private void taobaoLogin() {
        showDialog();
        CustomLoginBusiness.getInstance().doLogin(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                logShow("onSuccess");
                if (session != null) {
                    // Saving "taobao" makes the next onCreate call taobaoLogin automatically.
                    SharePreferecnceUtils.setLoginType("taobao");
                    CustomLoginBusiness.getInstance().setLoginTyoe("login.taobao");
                    startActivity(new Intent(mContext, MainActivity.class));
                    dismissDialog();
                    finish();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                logShow("onFailure");
                dismissDialog();
            }
        });
    }

    private void serverLogin() {
        // The Login client is created once, bound to mHandler, and reused for later attempts.
        if (null == mServerLogin) {
            mServerLogin = new Login(mContext, mHandler);
        }
        showDialog();
        // With TIME_DELAY at 10000 this fires after 11000 ms, 1 s after the dialog's close timer,
        // unless a success or failure message removes it first.
        mHandler.sendEmptyMessageDelayed(MSG_NET_ERROR, 1000 + TIME_DELAY);
        logShow("mMobile:" + mMobile);
        try {
            // The password passes through MD5Utils.encode before it is sent; mPassword keeps the
            // plain value.
            mServerLogin.serverLogin(mMobile, MD5Utils.encode(mPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    private void showDialog() {
        // Each call opens a new indeterminate dialog and queues another MSG_CLOSE_DIALOG for
        // TIME_DELAY later.
        mProgressDialog = ProgressDialog.show(mContext, "", this.getResources().getString(R.string.loading_login), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // The null check lets several paths call this for one dialog, such as the 10 s close
        // followed by the 11 s network error.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the close timer is removed before the handler reference is dropped. The
        // MediaManager music is stopped when this screen goes away.
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        mHandler = null;
        MediaManager.getInstance().stopMusic();
        finish();
    }
}
