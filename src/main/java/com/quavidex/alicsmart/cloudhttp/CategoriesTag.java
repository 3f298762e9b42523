/*
 * Fetches the tag list for one category over HTTP GET through one shared instance. It parses the
 * JSON reply with Gson into CloudCategoryTagResult and reports through the current Handler. Code
 * 20040 carries the tags under "list" when ret is 0. Any other outcome sends 20041. As with the
 * category list, the stored context only supplies the device's ANDROID_ID for the URL.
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
import com.quavidex.alicsmart.bean.CloudCategoryTagResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class CategoriesTag {

	private static final String TAG = "CategoriesTag";
	private String mRequestUrl;
	private Context mContext = null;
	private Handler mHandler;

	private static CategoriesTag mInstance = null;

	/**
	 * Creates the single instance on first use with that caller's context. Every later call only
	 * swaps the handler, so whichever caller came last receives the results, including replies to
	 * earlier requests.
	 */
	public static synchronized CategoriesTag getInstance(Context context, Handler handler) {
		if (null == mInstance) {
			mInstance = new CategoriesTag(context);
		}
		mInstance.setHandler(handler);
		return mInstance;
	}

	public CategoriesTag(Context context) {
		this.mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void getCategorieTagById(int id) throws JSONException {
		// The category id goes into the path unchanged, e.g. id 3 gives
		// ".../categories/3/tags?...", followed by the ANDROID_ID as uni.
		mRequestUrl = "http://3rd.ximalaya.com/categories/" + id + "/tags?i_am=YOUR_PARTNER_ID&uni="
				+ Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log(response);
				Gson gson = new Gson();
				Message msg = new Message();
				// Preset to failure so a JSON exception or a non-zero ret both end as 20041.
				msg.what = 20041;// tags request failed
				Bundle bundle = new Bundle();
				CloudCategoryTagResult result = new CloudCategoryTagResult();
				try {
					result = gson.fromJson(response, CloudCategoryTagResult.class);
					if (result.getRet() == 0) {
						msg.what = 20040;// tags request succeeded
						bundle.putSerializable("list", (Serializable) result.getTags());
					}
				} catch (Exception e) {
					log("Exception: " + e.toString());
				}
				// Set on every parse path: a failure from here has an empty bundle, whereas the
				// network error path below attaches none.
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message msg = new Message();
				msg.what = 20041;
				mHandler.sendMessage(msg);
			}
		});
		CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
