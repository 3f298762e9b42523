/*
 * Fetches one page of popular albums for a category and tag over HTTP GET. It parses the JSON
 * reply with Gson into CloudCategoryAlbumResult and reports through the Handler given at
 * construction. Code 20050 carries the page number under "pager", the total count under "count"
 * and the album list under "album" when ret is 0. Any other outcome sends 20051. The context only
 * supplies the device's ANDROID_ID for the URL.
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
import com.quavidex.alicsmart.bean.CloudCategoryAlbumResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class HotAlbums {

	private static final String TAG = "HotAlbums";
	private String mRequestUrl;
	private Context mContext = null;
	private Handler mHandler;

	private static HotAlbums mInstance = null;

	public HotAlbums(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void getHotAlbumsByTag(final int id, String tagStr, int page, int pageCount) throws JSONException {
		// tagStr must utf-8 encode.
		String tag = "";
		try {
			// URLEncoder uses form encoding, so for example "rock music" becomes "rock+music".
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run; if it did, tag would stay empty and the request would go out with "tag=".
			tag = URLEncoder.encode(tagStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// page and pageCount are passed straight through, e.g. page 2 and pageCount 20 give
		// "&page=2&per_page=20".
		mRequestUrl = "http://3rd.ximalaya.com/categories/" + id + "/hot_albums?i_am=YOUR_PARTNER_ID&tag=" + tag
				+ "&page=" + page + "&per_page=" + pageCount + "&uni="
				+ Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		log("getHotAlbumsByTag mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				log(response);
				Gson gson = new Gson();
				Message msg = new Message();
				// Preset to failure so a parse exception or a non-zero ret both report 20051.
				msg.what = 20051;// hot albums request failed
				Bundle bundle = new Bundle();
				CloudCategoryAlbumResult result = new CloudCategoryAlbumResult();
				try {
					result = gson.fromJson(response, CloudCategoryAlbumResult.class);
					if (result.getRet() == 0) {
						msg.what = 20050;// hot albums request succeeded
						bundle.putInt("pager", result.getPage());
						bundle.putInt("count", result.getTotal_count());
						bundle.putSerializable("album", (Serializable) result.getAlbums());
					}
				} catch (Exception e) {
					log("Exception: " + e.toString());
				}
				// Set on every parse path: a failed parse sends an empty bundle, while the error
				// listener sends none.
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log("Error: " + error.toString());
				Message msg = new Message();
				msg.what = 20051;
				mHandler.sendMessage(msg);
			}
		});
		CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
