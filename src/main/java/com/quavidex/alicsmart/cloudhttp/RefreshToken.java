/*
 * Posts a user id with companyType 11 to the refresh-token endpoint and reports the result through
 * the Handler given at construction. serverLogin builds and queues a Volley StringRequest. The
 * listener sends 40016 with the parsed result when ret is 0 and 40017 with the result when ret is
 * -1. Any other ret, a parse failure, or a network error sends 40017 without data.
 */
package com.quavidex.alicsmart.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.ServerRequestResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RefreshToken {

	/**
	 * The tag is the simple class name, used both for logging and for queuing the request.
	 */
	private static final String TAG = RefreshToken.class.getSimpleName();
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	private String mRequestUrl = "http://cloud.example:6699/user/refreshToken";
	
	public RefreshToken(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	public void serverLogin(final String userId) 
			throws JSONException {
		log("serverLogin: " + mRequestUrl);
		log("userId = " + userId);

		StringRequest stringReq = new StringRequest(Request.Method.POST, 
			mRequestUrl, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            log(response);
	            Message msg = new Message();
	            Bundle bundle = new Bundle();
	            // Preset to the failure code, so the catch path and unexpected ret values still
	            // send a failure message.
	            msg.what = 40017;
	            Gson gson = new Gson();
	            
	            ServerRequestResult loginResult = new ServerRequestResult();
	            try {
	            	loginResult = gson.fromJson(response, ServerRequestResult.class);
		            if (loginResult.getRet() == 0) {
		            	msg.what = 40016;
		            	bundle.putSerializable("result", loginResult);
		            	msg.setData(bundle);
		            } else if (loginResult.getRet() == -1) {
		            	msg.what = 40017;
		            	bundle.putSerializable("result", loginResult);
		            	msg.setData(bundle);
		            }
	            } catch (Exception e) {
	            	log("Exception: " + e.toString());
	            }

	            // Sent outside the try block, so the handler hears back even when the reply cannot
	            // be parsed.
	            mHandler.sendMessage(msg);
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	log("Error: " + error.toString());
	            Message msg = new Message();
	            msg.what = 40017;
	            
	            mHandler.sendMessage(msg);
	        }
	    }) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            // No token header is sent here; the user id and companyType are the only form
	            // fields.
	            params.put("userId", userId);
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
