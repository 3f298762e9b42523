/*
 * Fetches the category list over HTTP GET through one shared instance. It parses the JSON reply
 * with Gson into CloudCategoryResult. It reports through the current Handler: 20000 with the
 * category list under "list" when ret is 0, and 20001 otherwise. The context is used only to read
 * the device's ANDROID_ID, which goes into every request URL.
 */
package com.quavidex.alicsmart.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.CloudCategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class Categories {

	private static final String TAG = "Categories";
	private String mRequestUrl;
	private Context mContext = null;
	private Handler mHandler;

	private static Categories mInstance = null;

	/**
	 * Lazily creates the single instance, keeping the context from the first call only. The
	 * handler is replaced on every call, so replies to requests still pending go to the most
	 * recent caller's handler.
	 */
	public static synchronized Categories getInstance(Context context, Handler handler) {
		if (null == mInstance) {
			mInstance = new Categories(context);
		}
		mInstance.setHandler(handler);
		return mInstance;
	}

	public Categories(Context context) {
		this.mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void getCategories() throws JSONException {
		// Rebuilt on each call with the current ANDROID_ID appended as the uni parameter.
		mRequestUrl = "http://3rd.ximalaya.com/categories?i_am=YOUR_PARTNER_ID&icon_version=5&uni="
				+ Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				CloudCategoryResult result = new CloudCategoryResult();
				Message msg = new Message();
				// Preset to failure so a parse exception or a non-zero ret both report 20001.
				msg.what = 20001;// categories request failed
				Bundle bundle = new Bundle();
				try {
					result = gson.fromJson(response, CloudCategoryResult.class);
					if (result.getRet() == 0) {
						msg.what = 20000;// categories request succeeded
						bundle.putSerializable("list", (Serializable) result.getCategories());
					}
				} catch (Exception e) {
					log("Exception: " + e.toString());
				}
				// Attached on every parse path. A failed parse therefore sends 20001 with an empty
				// bundle, while the error listener below sends 20001 with no bundle at all.
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message msg = new Message();
				msg.what = 20001;
				mHandler.sendMessage(msg);
			}
		});
		CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
