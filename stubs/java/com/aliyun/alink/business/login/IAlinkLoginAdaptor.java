// Stand-in for the Alink SDK login adaptor: the app supplies the signed-in identity.
package com.aliyun.alink.business.login;

import android.content.Context;

public interface IAlinkLoginAdaptor {
    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    void refreshSession(Context context, int err, IAlinkLoginCallback callback);

    void setInitResultCallback(IAlinkLoginCallback callback);

    String getAccountType();
}
