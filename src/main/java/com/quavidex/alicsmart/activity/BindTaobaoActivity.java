/*
 * This activity sets no layout. onCreate reads the OAuth code from its Intent and shows a progress
 * dialog. It then sends mtop.openalink.auth.user.login with that code as bizToken and the
 * signed-in user's Taobao id as userId. Either reply dismisses the dialog, shows a success or
 * failure toast and finishes the activity, so the activity lasts only as long as this one request.
 */
package com.quavidex.alicsmart.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.utils.ToastUI;

/**
 * Binds the Taobao account to the signed-in user with the OAuth code from TaobaoAuthActivity,
 * then closes with a toast.
 */
public class BindTaobaoActivity extends AppCompatActivity {
    private static final String TAG = "BindTaobaoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null here, and that null is passed on as bizToken.
        String code = getIntent().getStringExtra("code");
        // The state extra is only logged and is never checked.
        Log.e(TAG, "code: " + code + " state: " + getIntent().getStringExtra("state"));
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading_waiting));

        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.auth.user.login");
        request.putParam("bizToken", code);
        // The OAuth client id of TaobaoAuthActivity's authorize page
        request.putParam("clientId", "YOUR_APP_KEY");
        request.putParam("userId", CustomLoginBusiness.getInstance().getTaobaoUserID());
        request.putParam("type", "cs");
        request.putOpts("post", "1");
        new ALinkBusinessEx().request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                Log.e(TAG, "onSuccess");
                // The dialog is dismissed before finish so its window does not outlive the
                // activity.
                dialog.dismiss();
                ToastUI.showShort(R.string.bind_taobao_succ);
                finish();
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                Log.e(TAG, "onFailed: " + error);
                dialog.dismiss();
                ToastUI.showShort(R.string.bind_taobao_fail);
                finish();
            }
        });
    }
}
