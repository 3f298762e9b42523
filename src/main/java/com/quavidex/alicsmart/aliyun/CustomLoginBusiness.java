/*
 * Singleton login adaptor that the Alink SDK queries for session id, user id, nickname, avatar and
 * login state. Three paths fill those fields: a server token refresh whose result comes back
 * through mHandler into SetContent, a cookie refresh through MemberSDK, and an interactive
 * MemberSDK auth in doLogin. cleanLoginInfo, cleanCustomContent and a successful doLogout reset
 * them to "" and false. The adaptor's login and init hooks do no network work and report success
 * at once or from the stored state.
 */
package com.quavidex.alicsmart.aliyun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.callback.RefreshCookieCallback;
import com.ali.auth.third.core.context.KernelContext;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.alicsmart.bean.ServerContent;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.quavidex.alicsmart.cloudhttp.RefreshToken;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;
import com.ta.utdid2.device.UTDevice;

import org.json.JSONException;

public class CustomLoginBusiness implements IAlinkLoginAdaptor {
	private static final String TAG = "CustomLoginBusiness";
	private static CustomLoginBusiness mInstance = null;
	/**
	 * Filled from the server token, openSid or topAccessToken, depending on which login path ran
	 * last.
	 */
	private String mTaobaoSID;
	private String mTaobaoUserID;
	private String mAvatarUrl;
	private String mTaobaoNick;
	private String mAuid;
	private String mDeviceID;
	private boolean mIsLogin;
	public final String LOGIN_TAOBAO = "login.taobao";
	public final String LOGIN_QUAVIDEX= "login.quavidex";

	private CustomLoginBusiness() {
	}
    /**
     * Stays "" until a refresh success sets LOGIN_QUAVIDEX.
     */
    private String loginTyoe = "";
    public  String getLoginTyoe(){
    	return loginTyoe;
	}

	public  void setLoginTyoe(String loginType){
    	this.loginTyoe = loginType;
	}
	public static CustomLoginBusiness getInstance() {
		if (mInstance == null)
			synchronized (CustomLoginBusiness.class) {
				mInstance = new CustomLoginBusiness();
			}
		return mInstance;
	}

	@Override
	public void login(Context context, IAlinkLoginCallback callback) {
		log("login status:" + mIsLogin);
		// Reports success only when already logged in; otherwise the callback is never called.
		if (mIsLogin && null != callback) {
			callback.onSuccess();
		}

	}

	@Override
	public void logout(Context context, IAlinkLoginCallback callback) {
		log("logout");
		// Reports success without clearing any stored login fields.
		if (null != callback) {
			callback.onSuccess();
		}
	}

	@Override
	public String getSessionID() {
		log("getSessionID:" + mTaobaoSID);
		return mTaobaoSID;
	}

	@Override
	public String getUserID() {
		log("getUserID:" + mTaobaoUserID);
		return mTaobaoUserID;
	}

	@Override
	public String getNickName() {
		log("getNickName: " + mTaobaoNick);
		return mTaobaoNick;
	}

	@Override
	public String getAvatarUrl() {
		log("getAvatarUrl: " + this.mAvatarUrl);
		return this.mAvatarUrl;
	}

	@Override
	public boolean isLogin() {
		log("isLogin(): " + mIsLogin);
		return mIsLogin;
	}

	@Override
	public void refreshSession(Context context, int err, IAlinkLoginCallback loginListener) {
		log("refreshSession: "+err);
		// The outcome is not returned here: mHandler is handed to RefreshToken and handles the
		// result codes, and loginListener is not called.
		RefreshToken mRefreshToken = new RefreshToken(context, mHandler);
		try {
			mRefreshToken.serverLogin(mTaobaoUserID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * constructs the singleton. The first getInstance call therefore needs a Looper thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				// Success path: SetContent sets mIsLogin before AlinkLoginBusiness is asked to log
				// in, and the login type is also saved to preferences.
				case 40016:
					log("MSG_REQ_REFRESH_SUCC");
					ServerRequestResult mLoginSucc = (ServerRequestResult) bundle.getSerializable("result");
					getInstance().setLoginTyoe(LOGIN_QUAVIDEX);
					CustomLoginBusiness.getInstance().SetContent(mLoginSucc.getContent());
					AlinkLoginBusiness.getInstance().login(KernelContext.getApplicationContext(), null);
					SharePreferecnceUtils.setLoginType("bluedio");
					break;
				// Failure is only logged, and the stored login fields keep their previous values.
				case 40017:
					log("MSG_REQ_REFRESH_FAIL");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void setInitResultCallback(IAlinkLoginCallback loginListener) {
		log("setInitResultCallback() ");
		// Reports success at once, with no setup of its own.
		loginListener.onSuccess();
	}

	public void init(Context context, IAlinkLoginCallback loginListener) {
		loginListener.onSuccess();
	}

	/**
	 * Marks the session as logged in. mContent must be non-null, or this throws.
	 */
	public void SetContent(ServerContent mContent) {
		log("SetContent... ");
		this.mTaobaoUserID = mContent.getUserId();
		this.mTaobaoNick = mContent.getUserNick();
		this.mTaobaoSID = mContent.getToken();
		this.mAvatarUrl = mContent.getAvatarUrl();
		this.mIsLogin = true;

	}

	/**
	 * Resets the same fields as cleanLoginInfo; mAuid and loginTyoe keep their values.
	 */
	public void cleanCustomContent(Context mcontext) {
		this.mTaobaoUserID = "";
		this.mTaobaoNick = "";
		this.mTaobaoSID = "";
		this.mAvatarUrl = "";
		this.mIsLogin = false;
	}

	/**
	 * Sends an auth login request with fixed parameters as a POST and maps the SDK reply to the
	 * callback, using 0 as the failure code.
	 */
	public void test(Context context, final IAlinkLoginCallback loginListener) {
		TransitoryRequest request = new TransitoryRequest();
		request.setMethod("mtop.openalink.auth.user.login");
		request.putParam("bizToken", "");
		request.putParam("clientId", "123456");
		request.putParam("userId", "sample-user");
		request.putParam("type", "cs");
		// 如果要使用post的请求方式来调用网关接口，则需要下面这个。
		request.putOpts("post", "1");
		ALinkBusinessEx business = new ALinkBusinessEx();
		business.request(request, new ALinkBusinessEx.IListener() {
			@Override
			public void onFailed(TransitoryRequest request, AError error) {
				Log.e("BindTaobaoActivity", "onFailed");
				loginListener.onFailure(0, error.toString());
			}

			@Override
			public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
				Log.e("BindTaobaoActivity", "onSuccess");
				loginListener.onSuccess();
			}
		});
	}

	public String getAuid() {
		return mAuid;
	}

	public void setAuid(String auid) {
		this.mAuid = auid;
	}

	public String getTaobaoSID() {
		return mTaobaoSID;
	}

	public String getTaobaoUserID() {
		return mTaobaoUserID;
	}

	public String getTaobaoNick() {
		return mTaobaoNick;
	}

	/**
	 * Does nothing when MemberSDK has no LoginService. A failed refresh also leaves the previous
	 * fields as they were.
	 */
	public void needRefreshLoginInfo() {
		LoginService loginService = MemberSDK.getService(LoginService.class);
		if (loginService != null) {
			loginService.refreshCookie(new RefreshCookieCallback() {
				@Override
				public void onSuccess() {
					// 本地记录SessionId、UserId等信息
					Session sessionInfo = loginService.getSession();
					mAvatarUrl = sessionInfo.avatarUrl;
					// This path stores openSid as the session id, whereas doLogin stores
					// topAccessToken.
					mTaobaoSID = sessionInfo.openSid;
					mTaobaoNick = sessionInfo.nick;
					mTaobaoUserID = sessionInfo.openId;
					mIsLogin = true;
				}

				@Override
				public void onFailure(int errCode, String errMsg) {
				}
			});
		}
	}

	/**
	 * Cached after the first non-empty lookup; a null or empty id is looked up again on the next
	 * call.
	 */
	public String getAppDeviceID() {
		if (this.mDeviceID == null || this.mDeviceID.isEmpty()) {
			this.mDeviceID = UTDevice.getUtdid(null);
		}

		return this.mDeviceID;
	}

	/**
	 * When no LoginService is available, neither callback of future fires. On failure, all session
	 * fields are cleared before future is told.
	 */
	public void doLogin(final LoginCallback future) {
		LoginService loginService = MemberSDK.getService(LoginService.class);
		if (loginService != null) {
			loginService.auth(new LoginCallback() {
				@Override
				public void onSuccess(Session session) {
					mAvatarUrl = session.avatarUrl;
					mTaobaoSID = session.topAccessToken;
					mTaobaoNick = session.nick;
					mTaobaoUserID = session.openId;
					mIsLogin = true;
					if (future != null) {
						future.onSuccess(session);
					}
				}

				@Override
				public void onFailure(int resultCode, String errorMsg) {
					cleanLoginInfo();
					if (future != null) {
						future.onFailure(resultCode, errorMsg);
					}
				}
			});
		}
	}

	/**
	 * Stored fields are cleared only when the SDK logout succeeds; a failure leaves the session as
	 * it was.
	 */
	public void doLogout(final LogoutCallback future) {
		LoginService loginService = MemberSDK.getService(LoginService.class);
		if (loginService != null) {
			loginService.logout(new LogoutCallback() {
				@Override
				public void onSuccess() {
					cleanLoginInfo();
					if (future != null) {
						future.onSuccess();
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					if (future != null) {
						future.onFailure(code, msg);
					}
				}
			});
		}
	}

	/**
	 * mAuid, mDeviceID and loginTyoe are not reset here.
	 */
	public void cleanLoginInfo() {
		this.mAvatarUrl = "";
		this.mTaobaoSID = "";
		this.mTaobaoNick = "";
		this.mTaobaoUserID = "";
		this.mIsLogin = false;
	}

	private void log(String message) {
		Log.e(TAG, message);
	}

	@Override
	public String getAccountType() {
		log("getAccountType ");
		return "QUAVIDEX";
	}

}
