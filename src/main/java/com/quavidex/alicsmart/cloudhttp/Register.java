/*
 * Registers a new account by posting a mobile number, password, check code and companyType 11, and
 * reports the result to the caller's Handler. serverRegister builds a Volley StringRequest with
 * these form fields and queues it through the application instance under TAG. The response
 * listener sends 40004 with the parsed result when ret is 0 and 40005 otherwise. It attaches the
 * result on failure only when ret is -1, and network errors send 40005 with no data.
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

public class Register {

	private static final String TAG = "ServerRegister";
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	private String mRequestUrl = "http://cloud.example:6699/user/register";
	
	public Register(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	public void serverRegister(final String mobile, final String passwords,
			final String checkCode) throws JSONException {
		log("serverRegister: " + mRequestUrl);
		// Only the mobile number and check code are logged; the password does not appear in the
		// log.
		log("mobile = " + mobile);
		log("checkCode = " + checkCode);

		StringRequest stringReq = new StringRequest(Request.Method.POST, 
			mRequestUrl, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            log(response);
	            Message msg = new Message();
	            Bundle bundle = new Bundle();
	            // Failure code by default. A null parse from an empty body, a thrown parse error,
	            // or any ret other than 0 and -1 ends as 40005 with no bundle.
	            msg.what = 40005;
	            Gson gson = new Gson();
	            
	            ServerRequestResult registerResult = new ServerRequestResult();
	            try {
	            	registerResult = gson.fromJson(response, ServerRequestResult.class);
		            if (registerResult.getRet() == 0) {
		            	msg.what = 40004;
		            	bundle.putSerializable("result", registerResult);
		            	msg.setData(bundle);
		            } else if (registerResult.getRet() == -1) {
		            	msg.what = 40005;
		            	bundle.putSerializable("result", registerResult);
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
	            msg.what = 40005;
	            
	            mHandler.sendMessage(msg);
	        }
	    }) {
	        @Override
	        protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("mobile", mobile);
	            // The server field is named password even though the method parameter is
	            // passwords.
	            params.put("password", passwords);
	            params.put("checkCode", checkCode);
	            params.put("companyType", "11");
	            return params;
	        }
	    };

	    // Queued under TAG through the application-wide request queue; one of the two listeners
	    // runs when the request completes.
	    CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}
	
	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
