/*
 * Asks the server to send a verification code for a phone number by posting mobile, type and a
 * fixed company value as a form. The JSON reply is parsed with Gson into ServerRequestResult. It
 * reports through the Handler given at construction: 40002 when ret is 0 or -4, and 40003
 * otherwise. A new instance is made per caller rather than shared.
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

public class CheckCode {

	private static final String TAG = "CheckCode";
	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl = "http://server.example:6699/user/checkCode";

	public CheckCode(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * The parameters are final because the anonymous getParams override reads them when Volley
	 * builds the request body.
	 */
	public void getCodeReq(final String mobile, final String type) throws JSONException {
		log("getCodeReq: " + mRequestUrl);
		log("mobile = " + mobile);
		log("type = " + type);
		StringRequest stringReq = new StringRequest(Method.POST, mRequestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log(response);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 40003;// 获取验证码失败
				Gson gson = new Gson();
				ServerRequestResult result = new ServerRequestResult();
				try {
					result = gson.fromJson(response, ServerRequestResult.class);
					// ret -4 is accepted as well as 0, so for example a reply with ret -4 still
					// yields 40002.
					if ((result.getRet() == 0 || result.getRet() == -4)) {
						msg.what = 40002;// 获取验证码成功
					} else {
						msg.what = 40003;
					}
					// Unlike the failure paths elsewhere, every parsed reply, success or not,
					// carries the result under "result" so the handler can read the server's
					// message.
					bundle.putSerializable("result", result);
					msg.setData(bundle);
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
				// A transport error sends 40003 with no bundle, so "result" may be absent on
				// failure.
				msg.what = 40003;
				mHandler.sendMessage(msg);
			}
		}) {
			@Override
			protected Map getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				params.put("type", type);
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
