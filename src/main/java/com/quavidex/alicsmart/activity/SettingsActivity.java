/*
 * Drives the settings screen: it shows the user's name and avatar, app version, music source,
 * device status and a log-capture switch, and handles taps for navigation, update checks and
 * logout. onCreate binds the views, fills them through initUI, and registers a receiver that
 * refreshes device status or turns the switch off. Logout starts in onLoginOutComplete, which
 * shows a progress dialog and arms a 10 s timeout on mHandler. The handler then tears the app down
 * and opens LoginActivity when a logout result, a close message or the timeout arrives, with each
 * path first cancelling the other pending messages.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.Logout;
import com.quavidex.alicsmart.dialog.LoginOutDialogFragment;
import com.quavidex.alicsmart.dialog.ToastDialogFragment;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.service.LogObserverService;
import com.quavidex.alicsmart.utils.AppUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.quavidex.alicsmart.utils.ToastUI;
import com.quavidex.alicsmart.weidge.SwitchView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class SettingsActivity extends AppCompatActivity implements
        LoginOutDialogFragment.LoginOutListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Handler message codes; the server logout outcomes use the separate codes 40012 and 40013 in
     * handleMessage.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_CLOSE_APP = 10001;
    /**
     * Milliseconds before MSG_CLOSE_DIALOG forces the logout to finish, counted from showDialog.
     */
    private static final int TIME_DELAY = 10000;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.img_ali_cover)
    ImageView imgCover;
    @Bind(R.id.tv_ali_name)
    TextView tvName;
    @Bind(R.id.sv_sync)
    SwitchView svSync;
    @Bind(R.id.lay_sync_tip)
    LinearLayout laySyncTip;
    @Bind(R.id.tv_source)
    TextView tvSource;
    @Bind(R.id.tv_version)
    TextView tvVersion;
    @Bind(R.id.ble_tip)
    TextView bleTip;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.lay_firmware)
    LinearLayout layFirmware;
    @Bind(R.id.view_line)
    View viewLine;

    /**
     * Replaced by the result carried in the 40012 message.
     */
    private ServerRequestResult mLoginResult = new ServerRequestResult();
    private Context mContext;
    private CsmartReceiver mReceiver;
    private ProgressDialog mProgressDialog;
    /**
     * Created on the main thread, so it uses that thread's looper and every message here is
     * handled on the UI thread, where the dialog and views can be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // mContext is set in onCreate, so any message handled before then is ignored.
            if (mContext == null)
                return;

            switch (msg.what) {
                // Timeout path: it cancels any late server result so teardown cannot run a second
                // time, clears the stored login info and closes at once.
                case MSG_CLOSE_DIALOG:
                    removeMessages(40012);
                    removeMessages(40013);
                    SharePreferecnceUtils.setLoginInfo("0:0");
                    dismissDialog();
                    closeApp();
                    break;
                case MSG_CLOSE_APP:
                    logShow("MSG_CLOSE_APP");
                    // the logout has ended, so its timeout is not needed
                    removeMessages(MSG_CLOSE_DIALOG);
                    // Closing waits one second; MSG_CLOSE_DIALOG was removed just before, so only
                    // this runnable finishes the logout.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            closeApp();
                        }
                    }, 1000);

                    break;
                // server logout succeeded
                case 40012: {
                    logShow("MSG_REQ_LOGOUT_SUCC");
                    removeMessages(MSG_CLOSE_DIALOG);
                    removeMessages(MSG_CLOSE_APP);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            closeApp();
                        }
                    }, 1000);

                    // The result is read after the close has been scheduled; the close still runs
                    // one second later with the session data copied below.
                    Bundle bundle = msg.getData();
                    mLoginResult = (ServerRequestResult) bundle
                            .getSerializable("result");

                    CustomLoginBusiness.getInstance().setLoginTyoe(
                            "login.quavidex");
                    CustomLoginBusiness.getInstance().SetContent(
                            mLoginResult.getContent());

                    // Passing null means no callback is waited on, so teardown does not depend on
                    // this call finishing.
                    AlinkLoginBusiness.getInstance().logout(getApplicationContext(), null);
                    SharePreferecnceUtils.setLoginInfo("0:0");
                }
                break;
                // server logout failed
                case 40013: {
                    logShow("MSG_REQ_LOGOUT_FAIL");
                    removeMessages(MSG_CLOSE_DIALOG);
                    removeMessages(MSG_CLOSE_APP);

                    // On failure the login info is cleared inside the delayed runnable, just
                    // before closing, not right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharePreferecnceUtils.setLoginInfo("0:0");
                            dismissDialog();
                            closeApp();
                        }
                    }, 1000);
                }
                break;
                default:
                    break;

            }
            // Runs for every code, including those handled above, after the switch.
            super.handleMessage(msg);
        }
    };
    private Intent logObserverIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // With a translucent status bar the layout would slide under it; the extra view and
        // fitsSystemWindows on the layout's root keep content below the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusBarView = createStatusView(this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(statusBarView);
        // Takes the first child of the content frame, that is, the root of activity_settings, so
        // this must come after setContentView.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Binding must come before initUI, which uses the bound fields, and mContext must be set
        // before initUI loads the avatar through it.
        ButterKnife.bind(this);
        mContext = this;
        initUI();
        CSmartApplication.getInstance().addActivity(this, getClass());
        mReceiver = new CsmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        filter.addAction(Constants.ACTION_LOG_STOP);
        // Unregistered in onDestroy; both actions are handled by CsmartReceiver.
        registerReceiver(mReceiver, filter);

    }

    private void initUI() {
        tvTitle.setText(R.string.title_settings);
        // getVersion returns an empty string on failure, so the label then reads just "V".
        tvVersion.setText("V" + getVersion());
        imgLeft.setBackgroundResource(R.drawable.icon_back);
        // updateUI only ever makes the firmware row and divider visible, so their hidden state
        // must come from the layout.
        updateUI();

        String name = CustomLoginBusiness.getInstance().getNickName();
        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        }
        tvName.setText(name);

        String avatarUrl = CustomLoginBusiness.getInstance().getAvatarUrl();
        logShow("avatarUrl: " + avatarUrl);
        // No avatar URL leaves imgCover showing whatever the layout gives it; a failed load shows
        // ic_default_cover, scaled to 80 dp square.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(mContext)
                    .load(avatarUrl).error(R.drawable.ic_default_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(80),
                            AppUtil.Dp2Px(80)).into(imgCover);
        }

        setTvSource();

        // The switch starts from the application's log-capture flag, while the listener below only
        // clears that flag when switched off.
        if (CSmartApplication.getInstance().isCatchLog()) {
            svSync.setOpened(true);
        } else {
            svSync.setOpened(false);
        }


        svSync.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svSync.setOpened(true);
                startLogObserverService();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svSync.setOpened(false);
                stoptLogObserverService();
                // Clearing the flag here keeps the switch off when this screen is opened again.
                CSmartApplication.getInstance().setCatchLog(false);
            }
        });

        laySyncTip.setVisibility(View.GONE);
    }

    /**
     * Called at startup and on each ACTION_UPDATE_DEVICE broadcast, reading the device flag from
     * the application each time.
     */
    private void updateUI() {
        boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
        if (hasDevice) {
            bleTip.setVisibility(View.GONE);
            tvStatus.setText(R.string.ble_connected);
            layFirmware.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            bleTip.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.ble_none);
        }
    }

    private void startLogObserverService() {
        logObserverIntent = new Intent(this, LogObserverService.class);
        startService(logObserverIntent);
    }

    /**
     * Stopping works even when this screen never started the service, because a fresh Intent
     * naming the same service class is enough for stopService.
     */
    private void stoptLogObserverService() {
        if (logObserverIntent == null) {
            logObserverIntent = new Intent(this, LogObserverService.class);
        }
        stopService(logObserverIntent);
    }

    private AppUpdateInfo appUpdateInfo;

    @OnClick({R.id.lay_left, R.id.img_sync, R.id.lay_source, R.id.lay_reset_pwd,
            R.id.lay_firmware, R.id.lay_update, R.id.tv_login_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.lay_source:
                // Request code 0x03E9 (1001) is matched in onActivityResult to refresh the source
                // label.
                startActivityForResult(new Intent(this, SourceActivity.class), 0x03E9);
                break;
            case R.id.lay_reset_pwd:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.lay_firmware: {
                ToastDialogFragment fragment = new ToastDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_lastest_firmware));
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "");
            }
            break;
            case R.id.lay_update:
                checkUpdata();
                break;
            case R.id.tv_login_out:
                loginout();
                break;
            default:
                break;
        }
    }

    private void loginout() {
        LoginOutDialogFragment fragment = new LoginOutDialogFragment();
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Returns the installed versionName, used for the version label and compared with the update
     * server's version name.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void checkUpdata() {
        if (isNetworkConnected()) {
            // The update check answers through MyCPCheckUpdateCallback.
            BDAutoUpdateSDK.cpUpdateCheck(SettingsActivity.this, new MyCPCheckUpdateCallback());
            CSmartApplication.getInstance().setUPDATE_IS_UPDATE(false);
        } else {
            ToastUI.showShort(R.string.network_error);
        }
    }

    /**
     * Also true while a connection is still being set up, so an update check can start on a
     * network that is not up yet.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
            // Any difference in version name, older or newer, opens the update dialog; only an
            // exact match reports that the app is current.
            if (!appUpdateInfo.getAppVersionName().equals(getVersion())) {
                SettingsActivity.this.appUpdateInfo = appUpdateInfo;
                Intent it = new Intent(SettingsActivity.this, UpdateDialogActivity.class);
                it.putExtra("update_info", SettingsActivity.this.appUpdateInfo);
                startActivity(it);
                logShow("rao true");
            } else {
                ToastUI.showShort(R.string.tip_isnew);
                logShow("rao false");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair request 0x03E9 and result 0x03EE (1006) re-reads the source; any other
        // result leaves the label as it was.
        if (requestCode == 0x03E9 && resultCode == 0x03EE) {
            setTvSource();
        }
    }

    private void setTvSource() {
        // Values outside 0 to 2 leave the label's current text unchanged.
        int sourceType = SharePreferecnceUtils.getSource();
        switch (sourceType) {
            case 0:
                tvSource.setText(R.string.source_default);
                break;
            case 1:
                tvSource.setText(R.string.source_net);
                break;
            case 2:
                tvSource.setText(R.string.source_local);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a full-width view as tall as the system status_bar_height dimension, to sit under the
     * translucent status bar.
     */
    private View createStatusView(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusHeight);
        statusView.setLayoutParams(lp);
        statusView.setBackgroundColor(Color.parseColor("#00000000"));
        return statusView;
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Clears the bound fields; a delayed close that runs after this can still call finish or
        // startActivity, but not touch these views.
        ButterKnife.unbind(this);
        CSmartApplication.getInstance().removeActivity(this);
        unregisterReceiver(mReceiver);
    }


    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    private void showDialog() {
        // The dialog cannot be cancelled by the user, so it stays until dismissDialog runs on one
        // of the handler's close paths.
        mProgressDialog = ProgressDialog.show(mContext, "",
                getResources().getString(R.string.loading_loginout), true);
        // Arms the 10 s timeout, so every logout ends even when no callback or server result ever
        // arrives.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // Nulling the field keeps a second close path from dismissing the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * LoginActivity is started before the other activities are finished, so the task keeps a
     * screen to show; music is stopped so it does not keep playing after logout.
     */
    private void closeApp() {
        startActivity(new Intent(this, LoginActivity.class));
        MediaManager.getInstance().stopMusic();
        CSmartApplication.getInstance().finishActivity();
        finish();
    }

    /**
     * Called when the user confirms logout. The login type is set to "bluedio" before branching,
     * while the branches still read CustomLoginBusiness's own login type. Any type other than
     * "login.taobao" or "login.quavidex" has no logout call and relies on the 10 s timeout.
     */
    @Override
    public void onLoginOutComplete() {
        // Showing the dialog first also arms the timeout before either logout call can fail or
        // return.
        showDialog();
        SharePreferecnceUtils.setLoginType("bluedio");

        if (CustomLoginBusiness.getInstance().getLoginTyoe()
                .equals("login.taobao")) {
            // Either callback result ends the logout the same way: MSG_CLOSE_APP, which cancels
            // the timeout and closes one second later.
            CustomLoginBusiness.getInstance().doLogout(new LogoutCallback() {
                public void onSuccess() {
                    logShow("onSuccess");
                    mHandler.sendEmptyMessage(MSG_CLOSE_APP);
                }

                public void onFailure(int code, String msg) {
                    logShow("onFailure: " + msg.toString());
                    logShow("onFailure: " + code);
                    mHandler.sendEmptyMessage(MSG_CLOSE_APP);
                }
            });
        } else if (CustomLoginBusiness.getInstance().getLoginTyoe()
                .equals("login.quavidex")) {
            Logout logout = new Logout(mContext, mHandler);
            try {
                // The 40012 and 40013 cases handle the server's answer; if none comes,
                // MSG_CLOSE_APP at 8 s ends the logout and cancels the 10 s timeout, closing at
                // about 9 s.
                logout.serverLogout(CustomLoginBusiness.getInstance()
                        .getSessionID(), CustomLoginBusiness
                        .getInstance().getTaobaoUserID());
                // Queued only after serverLogout returns without a JSONException; if that
                // exception is thrown, only the 10 s timeout closes the app.
                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_APP, 1000 * 8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered for two actions only: a device update refreshes the status rows, and a log stop
     * turns the switch off without changing the application flag.
     */
    private class CsmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                updateUI();
            } else if (action.equals(Constants.ACTION_LOG_STOP)) {
                svSync.setOpened(false);
            }
        }
    }

}
