// Stand-in for the Alink SDK login: signs the SDK in and out through the app's login adaptor.
package com.aliyun.alink.business.login;

import android.content.Context;

import com.aliyun.alink.AlinkSDK;

public class AlinkLoginBusiness {
    private static final AlinkLoginBusiness instance = new AlinkLoginBusiness();

    public static AlinkLoginBusiness getInstance() {
        return instance;
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        AlinkSDK.loginAdaptor.login(context, callback);
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        AlinkSDK.loginAdaptor.logout(context, callback);
    }
}
