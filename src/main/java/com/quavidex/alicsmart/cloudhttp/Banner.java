/*
 * Fetches banner data by posting a fixed form to a server and parses the JSON reply with Gson into
 * BannerRequestResult. It reports back through the Handler given at construction. Code 40014
 * carries the parsed result under "result" when ret is 0. Any other outcome sends 40015. Each
 * getBanner call queues one new request on the application's shared Volley queue.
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
import com.quavidex.alicsmart.bean.BannerRequestResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Banner {

	private static final String TAG = "Banner";
	private Context mContext = null;
	private Handler mHandler;
	private String mRequestUrl = "http://server.example:6699/files/ad";

	public Banner(Handler handler) {
		this.mHandler = handler;
	}

	public void getBanner() throws JSONException {
		StringRequest stringReq = new StringRequest(Method.POST, mRequestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log(response);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Preset to the failure code, so any path that does not reach the ret == 0 branch
				// reports failure; e.g. an empty body makes fromJson return null, getRet throws,
				// the catch logs it and 40015 is sent.
				msg.what = 40015;// banner request failed
				Gson gson = new Gson();
				BannerRequestResult result = new BannerRequestResult();
				try {
					result = gson.fromJson(response, BannerRequestResult.class);
					if (result.getRet() == 0) {
						msg.what = 40014;// banner request succeeded
						bundle.putSerializable("result", result);
						msg.setData(bundle);
					}
				} catch (Exception e) {
					log("Exception: " + e.toString());
				}
				// Sent on every parse path, so the handler always gets exactly one message per
				// response.
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				// Network or HTTP errors send 40015 with no data, so the handler cannot expect a
				// "result" entry on failure.
				Message msg = new Message();
				msg.what = 40015;
				mHandler.sendMessage(msg);
			}
		}) {
			@Override
			protected Map getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("num", "2");
				params.put("companyType", "11");
				return params;
			}

		};
		CSmartApplication.getInstance().addToRequestQueue(stringReq, "Banner");
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
