/*
 * Fetches one page of an album's track list from a remote tracks endpoint and reports it to a
 * Handler. A single shared instance comes from getInstance, which rebinds the Handler on every
 * call. Because the listeners read mHandler at delivery time, responses go to whichever handler
 * was set most recently. getTracksbyAlbumId builds a GET URL from the album id, page, page size,
 * ascending order and the device's Android ID, then queues a Volley StringRequest. Success sends
 * 20060 with the page, total count and tracks; anything else sends 20061.
 */
package com.quavidex.alicsmart.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.bean.CloudCategoryAlbumTrackResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class TrackAlbums {
	
	private static final String TAG = "TrackAlbums";
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	private String mRequestUrl;
	
	private static TrackAlbums mInstance = null;

	public TrackAlbums(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance on first use with that caller's context. Later calls keep the first
	 * context but replace the handler.
	 */
	public static synchronized TrackAlbums getInstance(Context context, Handler mHander) {
		if (mInstance == null) {
			mInstance = new TrackAlbums(context);
		}

		mInstance.setHandler(mHander);
		return mInstance;
	}

	public void setHandler(Handler mHander) {
		mHandler = mHander;
	}

	public void getTracksbyAlbumId(int album_id, int pageNum, int PerPageNum) 
			throws JSONException {
		// The Android ID is read on every call and appended as uni. pageNum and PerPageNum are
		// passed straight into the query as given.
		mRequestUrl = "http://3rd.ximalaya.com/albums/" + album_id + "/tracks?i_am=YOUR_APP_ID&page=" + pageNum + "&per_page=" + PerPageNum
				+ "&is_asc=true&uni=" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		log("getTracksbyAlbumId mRequestUrl = " + mRequestUrl);
	    
	    StringRequest stringReq = new StringRequest(Request.Method.GET, 
    		mRequestUrl, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	        	log(response);
	            Gson gson = new Gson();
	            Message msg = new Message();
	            msg.what = 20061;
	            Bundle bundle = new Bundle();

	            CloudCategoryAlbumTrackResult result = new CloudCategoryAlbumTrackResult();
	            try {
	            	result = gson.fromJson(response, CloudCategoryAlbumTrackResult.class);
	        		if (result.getRet() == 0) {
						msg.what = 20060;
						bundle.putInt("pager", result.getPage());
						bundle.putInt("count", result.getTotal_count());
						// The track list is cast to Serializable. If the cast throws, the catch
						// sets 20061, and the pager and count already stored still go out with the
						// message.
						bundle.putSerializable("track", (Serializable) result.getAlbum().getTracks());
					}
				} catch (Exception e) {
					msg.what = 20061;
					log("Exception: " + e.toString());
				}
	            
	            msg.setData(bundle);
	            mHandler.sendMessage(msg);
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            log("Error: " + error.toString());
	            Message msg = new Message();
	            msg.what = 20061;
	            
	            mHandler.sendMessage(msg);
	        }
	    });

	    CSmartApplication.getInstance().addToRequestQueue(stringReq, TAG);
	}
	
	private void log(String msg) {
		Log.e(TAG, msg);
	}
}
