// Stand-in for the Ali member SDK session refresh callback.
package com.ali.auth.third.core.callback;

public interface RefreshCookieCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
