/*
 * Logs a user in by posting the mobile number, password and a fixed company value as a form. The
 * JSON reply is parsed with Gson into ServerRequestResult. It reports through the Handler given at
 * construction. ret 0 sends 40000 with the result under "result". Every other outcome sends 40001,
 * and only when ret is -1 does that message also carry "result".
 */
package com.quavidex.alicsmart.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Login {

	private static final String TAG = "ServerLogin";
	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl = "http://server.example:6699/user/login";

	public Login(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void serverLogin(final String mobile, final String passwords) throws JSONException {
		// Only the URL and mobile number are logged; the password is not.
		log("serverLogin: " + mRequestUrl);
		log("mobile = " + mobile);
		StringRequest stringReq = new StringRequest(Method.POST, mRequestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log(response);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 40001;// 登录失败
				Gson gson = new Gson();
				ServerRequestResult result = new ServerRequestResult();
				try {
					result = gson.fromJson(response, ServerRequestResult.class);
					// Handles three cases. ret 0 sends success with the result. ret -1 sends
					// failure with the result. Any other ret, e.g. -2, falls through with the
					// preset 40001 and no data attached.
					if (result.getRet() == 0) {
						msg.what = 40000;// 登录成功
						bundle.putSerializable("result", result);
						msg.setData(bundle);
					} else if (result.getRet() == -1) {
						msg.what = 40001;// 登录失败
						bundle.putSerializable("result", result);
						msg.setData(bundle);
					}
				} catch (Exception e) {
					log("Exception: " + e.toString());
				}

				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message msg = new Message();
				// Network errors report the same 40001 code with no bundle, so the handler cannot
				// tell them apart from an unrecognised ret except by the missing "result".
				msg.what = 40001;
				mHandler.sendMessage(msg);
			}
		}) {
			@Override
			protected Map getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				// The caller's passwords argument is sent under the form key "password".
				params.put("password", passwords);
				params.put("companyType", "11");
				return params;
			}

		};
		CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
