/*
 * Lets a logged-in user change the password. modifyPwd checks the old, new and confirm fields,
 * then sends the encoded old and new passwords through Password along with the user id from
 * CustomLoginBusiness. The reply comes back as a message on mHandler. On ret 0 the stored login
 * info is rewritten with the new password, so the login screen's automatic login still matches,
 * and the screen closes. A 10 s MSG_CLOSE_DIALOG timer set by showDialog ends the wait with a
 * network error toast unless a reply cancels it.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.Password;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.ToastUI;

import org.json.JSONException;

public class ModifyPasswordActivity extends BaseActivity {
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();
    private static final int TIME_DELAY = 10000;
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_REQ_PWD_MODIFY_SUCC = 40006;
    private static final int MSG_REQ_PWD_MODIFY_FAIL = 40007;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_old_pwd)
    EditText edtOldPwd;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.tv_next)
    TextView tvNext;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    private Context mContext;
    private ServerRequestResult mLoginResult;
    private ProgressDialog mProgressDialog;
    /**
     * The confirmed new password, kept from modifyPwd until the success message arrives so that it
     * can be saved.
     */
    private String checkPwd;
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (null != mContext) {
                Bundle bundle;
                bundle = msg.getData();
                switch (msg.what) {

                    case MSG_REQ_PWD_MODIFY_SUCC:
                        log("MSG_REQ_PWD_MODIFY_SUCC");
                        // The reply cancels the timeout, so no network error toast follows.
                        removeMessages(MSG_CLOSE_DIALOG);
                        dismissDialog();
                        mLoginResult = (ServerRequestResult) bundle.getSerializable("result");
                        // Only ret 0 counts as success; any other ret closes the dialog without
                        // showing a message.
                        if (mLoginResult.getRet() == 0) {
                            ToastUI.showShort(R.string.modify_password_succ);
                            String info = SharePreferecnceUtils.getLoginInfo();
                            // Keeps the saved username and replaces only the password: "user1:pw1"
                            // with new password pw2 becomes "user1:pw2", and with no saved account
                            // the result is "0:pw2".
                            String[] str = info.split(":");
                            String username = "0";
                            if (!str[0].equals("0")) {
                                username = str[0];
                            }
                            SharePreferecnceUtils.setLoginInfo(username + ":" + checkPwd);
                            // The type "bluedio" makes the next login screen start an automatic
                            // server login with these values.
                            SharePreferecnceUtils.setLoginType("bluedio");
                            finish();
                        }
                        break;
                    case MSG_REQ_PWD_MODIFY_FAIL:
                        log("MSG_REQ_PWD_MODIFY_FAIL");
                        removeMessages(MSG_CLOSE_DIALOG);
                        ServerRequestResult mLoginFail = (ServerRequestResult) bundle.getSerializable("result");
                        if (mLoginFail != null) {
                            String error = mLoginFail.getMsg();
                            Toast.makeText(ModifyPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                        } else {
                            ToastUI.showShort(R.string.network_error);
                        }
                        dismissDialog();
                        break;
                    // Unlike the login screen, the timeout here both closes the dialog and shows
                    // the network error toast.
                    case MSG_CLOSE_DIALOG:
                        dismissDialog();
                        ToastUI.showShort(R.string.network_error);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_password;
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
        initUi();
    }


    private void initUi() {
        imgLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(R.string.modify_password);
    }

    @OnClick({R.id.lay_left, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_next:
                modifyPwd();
                break;
        }
    }

    private void modifyPwd() {
        // A new Password client is made on each click, bound to mHandler for its reply.
        Password changePassword = new Password(mContext, mHandler);
        String oldpwd = edtOldPwd.getText().toString();
        // An empty old password shows modify_password_check_tip and stops here.
        if (TextUtils.isEmpty(oldpwd)) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(R.string.modify_password_check_tip);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
            String pwd = edtPwd.getText().toString();
            checkPwd = edtPwdCheck.getText().toString();
            // An empty new or confirm field returns without showing any tip.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(checkPwd)) {
                return;
            }
            // For example, new "pw2" with confirm "pw3" shows register_tip_password_check_fail and
            // sends nothing.
            if (!pwd.equals(checkPwd)) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(R.string.register_tip_password_check_fail);
                return;
            } else {
                tvTip.setVisibility(View.INVISIBLE);
            }
            try {
                // The dialog and its 10 s timeout start before the request, so a JSONException
                // still ends with the timeout's toast.
                showDialog();
                String uesr_id = CustomLoginBusiness.getInstance().getUserID();
                // checkPwd equals pwd at this point, so the confirmed value is what gets sent as
                // the new password.
                changePassword.changePwd(uesr_id, MD5Utils.encode(oldpwd), MD5Utils.encode(checkPwd));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.loading_waiting), true);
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
        // Cancels the pending timeout so its toast cannot appear after this screen is gone.
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
    }

    private void log(String msg) {
        // Every log line is prefixed with "dev" and written at error level.
        Log.e(TAG, "dev" + msg);
    }

}
