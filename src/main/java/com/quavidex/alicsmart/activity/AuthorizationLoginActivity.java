/*
 * Shows an authorization prompt whose text includes the app name, and saves the checkbox state
 * whichever of its two buttons is pressed. Confirming also opens TaobaoAuthActivity, and both
 * buttons then close this screen. BaseActivity calls getContentView during its own onCreate and
 * routes clicks to onClick, and initUI only runs after that.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

public class AuthorizationLoginActivity extends BaseActivity {

    private static final String TAG = AuthorizationLoginActivity.class.getSimpleName();

    private CheckBox mCb_authorization;
    private TextView mTv_authorization_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first because it inflates the layout from getContentView;
        // before that, the findViewById calls in initUI would find nothing.
        super.onCreate(savedInstanceState);
        initUI();
    }


    private void initUI() {
        mCb_authorization = (CheckBox) findViewById(R.id.cb_authorization);
        findViewById(R.id.tv_authorization_sure).setOnClickListener(this);
        findViewById(R.id.tv_authorization_cancle).setOnClickListener(this);

        mTv_authorization_content = (TextView) findViewById(R.id.tv_authorization_content);
        // The string resource is a format pattern, and the app name fills its placeholder.
        mTv_authorization_content.setText(String.format(getString(R.string.Authorization_login_content),getString(R.string.app_name)));
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_authorization_login;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }




    @Override
    public void onClick(View v) {
        // The base class is called first so its shared mic and play buttons keep working; their
        // ids fall to the default branch here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_authorization_cancle:
                setAuthorizationLogin();
                finish();
                break;
            case R.id.tv_authorization_sure:
                setAuthorizationLogin();
                Intent intent = new Intent(AuthorizationLoginActivity.this, TaobaoAuthActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * This runs on both cancel and confirm, so the stored flag follows the checkbox even when the
     * user declines.
     */
    private void setAuthorizationLogin() {
        boolean isChecked = mCb_authorization.isChecked();
        SharePreferecnceUtils.setAuthorizationLogin(isChecked);
    }

}
