/*
 * Wraps three password POST calls: change, verify and reset. Each reports back to the caller's
 * Handler with one Message per request. Every method overwrites the shared mRequestUrl and logs
 * it. It then builds a Volley StringRequest whose form parameters include companyType 11 and
 * queues it with TAG through the application instance. Each call has its own pair of message
 * codes: change uses 40006 and 40007, verify uses 40008 and 40009, and reset uses 40010 and 40011.
 * The lower code is sent only when the parsed reply has ret 0.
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

public class Password {

	private static final String TAG = "ServerPWD";
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	/**
	 * Shared by all three methods and reassigned at the start of each. Each StringRequest receives
	 * the string value when it is constructed, so a later call does not change an earlier
	 * request's target.
	 */
	private String mRequestUrl;
	
	public Password(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Posts the user id with the old and new password.
	 */
	public void changePwd(final String userId,
			final String oldPassword, final String password) throws JSONException {
		mRequestUrl = "http://cloud.example:6699/user/password/modify";
		log("changePwd: " + mRequestUrl);
		log("userId = " + userId);
		
		StringRequest stringReq = new StringRequest(Request.Method.POST, 
			mRequestUrl, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            log(response);
	            Message msg = new Message();
	            Bundle bundle = new Bundle();
	            // Default failure code, kept when parsing throws or when ret is neither 0 nor -1;
	            // in those cases the Message carries no data.
	            msg.what = 40007;
	            Gson gson = new Gson();
	            
	            ServerRequestResult result = new ServerRequestResult();
	            try {
	            	result = gson.fromJson(response, ServerRequestResult.class);
		            if (result.getRet() == 0) {
		            	msg.what = 40006;
		            	bundle.putSerializable("result", result);
		            	msg.setData(bundle);
		            } else if (result.getRet() == -1) {
		            	msg.what = 40007;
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
	            // Transport errors send the failure code with no bundle, just as an unparseable
	            // reply does.
	            msg.what = 40007;
	            
	            mHandler.sendMessage(msg);
	        }
	    }) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("userId", userId);
	            params.put("oldPassword", oldPassword);
	            params.put("password", password);
	            params.put("companyType", "11");
	            return params;
	        }
	    };

	    CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}
	
	/**
	 * Posts a mobile number and check code. It sends 40008 with the result when ret is 0, and
	 * otherwise 40009 with no data.
	 */
	public void verifyPwd(final String mobile, final String checkCode) throws JSONException {
		mRequestUrl = "http://cloud.example:6699/user/password/verify";
		log("verifyPwd: " + mRequestUrl);
		log("mobile = " + mobile);
		log("checkCode = " + checkCode);

		StringRequest stringReq = new StringRequest(Request.Method.POST, 
			mRequestUrl, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            log(response);
	            Message msg = new Message();
	            Bundle bundle = new Bundle();
	            msg.what = 40009;
	            Gson gson = new Gson();
	            
	            ServerRequestResult result = new ServerRequestResult();
	            try {
	            	// fromJson returns null for an empty body, so the next getRet throws and is
	            	// caught, which leaves the code at 40009.
	            	result = gson.fromJson(response, ServerRequestResult.class);
	            	if (result.getRet() == 0) {
		            	msg.what = 40008;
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
	            msg.what = 40009;
	            
	            mHandler.sendMessage(msg);
	        }
	    }) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("mobile", mobile);
	            params.put("checkCode", checkCode);
	            params.put("companyType", "11");
	            return params;
	        }
	    };

	    CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}
	
	/**
	 * Posts a mobile number and a new password. It sends 40010 with the result when ret is 0, and
	 * otherwise 40011 with no data.
	 */
	public void resetPwd(final String mobile, final String password) throws JSONException {
		mRequestUrl = "http://cloud.example:6699/user/password/reset";
		log("resetPwd: " + mRequestUrl);
		log("mobile = " + mobile);

		StringRequest stringReq = new StringRequest(Request.Method.POST, 
			mRequestUrl, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            log(response);
	            Message msg = new Message();
	            Bundle bundle = new Bundle();
	            msg.what = 40011;
	            Gson gson = new Gson();
	            
	            ServerRequestResult result = new ServerRequestResult();
	            try {
	            	result = gson.fromJson(response, ServerRequestResult.class);
		            if (result.getRet() == 0) {
		            	msg.what = 40010;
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
	            msg.what = 40011;
	            
	            mHandler.sendMessage(msg);
	        }
	    }) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("mobile", mobile);
	            params.put("password", password);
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
