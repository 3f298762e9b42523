// Stand-in for the Alink SDK login result callback.
package com.aliyun.alink.business.login;

public interface IAlinkLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
