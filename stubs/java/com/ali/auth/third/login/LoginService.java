// Stand-in for the Ali member SDK login service: the Taobao session is the one a run sets (none: not logged in).
package com.ali.auth.third.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.callback.RefreshCookieCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;

public class LoginService {
    private static Session session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** For runs: the Taobao session the next sign-in gets, or null. */
    public static void setSession(Session s) {
        session = s;
    }

    public Session getSession() {
        return session;
    }

    public void auth(final LoginCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    callback.onSuccess(session);
                } else {
                    callback.onFailure(-1, "not logged in");
                }
            }
        });
    }

    public void refreshCookie(final RefreshCookieCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(-1, "not logged in");
                }
            }
        });
    }

    public void logout(final LogoutCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                session = null;
                callback.onSuccess();
            }
        });
    }
}
