/*
 * Runs paged keyword searches for tracks or albums against a remote search endpoint and reports
 * results to the Handler given at construction. Both methods URL-encode the keyword and require a
 * non-empty device id from the application instance. They build a GET URL containing that id and
 * queue a Volley StringRequest under TAG. Without a device id they show a short toast and send
 * neither a request nor a message. Track results use codes 20060 and 20061, and album results use
 * 20050 and 20051.
 */
package com.quavidex.alicsmart.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.ToastUI;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class TrackSearch {
	
	private static final String TAG = "TrackSearch";
	
	private Context mContext = null;
	private Handler mHandler = null;
	
	private String mRequestUrl;
	
	private static TrackSearch mInstance = null;
	
	public TrackSearch(Context context, Handler mHander) {
		mContext = context;
		mHandler = mHander;
	}

	public void getTrackSearch(String track, int pageNum, int PerPageNum) 
			throws JSONException {
		// Stays empty if UTF-8 encoding throws, so the search would go out with an empty q value.
		// A null track makes encode throw a NullPointerException out of this method.
		String atTrack = "";
		try {
			atTrack = URLEncoder.encode(track, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// A null or empty device id skips the request entirely; the caller then gets only the
		// toast and never a Handler message.
		if (!TextUtils.isEmpty(CSmartApplication.getInstance().getDeviceId_2())) {
			mRequestUrl = "http://3rd.ximalaya.com/search/tracks?i_am=YOUR_APP_ID&q=" + atTrack
					+ "&page=" + pageNum + "&per_page=" + PerPageNum + "&uni="
					+ CSmartApplication.getInstance().getDeviceId_2();
			log("dbg mRequestUrl = " + mRequestUrl);
			
		    StringRequest stringReq = new StringRequest(Request.Method.GET, 
	    		mRequestUrl, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		            Gson gson = new Gson();
		            Message msg = new Message();
		            Bundle bundle = new Bundle();
		            
		            TrackSearchResult result = new TrackSearchResult();
	        		try {
	        			result = gson.fromJson(response, TrackSearchResult.class);
	        			// Any non-zero ret sets the failure code explicitly here. On failure the
	        			// bundle is still attached, either empty or holding whatever was put
	        			// before an exception.
	        			if (result.getRet() == 0) {
		    				msg.what = 20060;
		    				bundle.putInt("pager", result.getPage());
							bundle.putInt("count", result.getTotal_count());
		    				bundle.putSerializable("track", (Serializable) result.getTracks());
		    			} else {
		    				msg.what = 20061;
		    			}
	        		} catch (Exception e) {
	        			// Covers a null result from an empty body and a failed Serializable cast.
	        			// When the cast fails, pager and count are already in the bundle.
	        			msg.what = 20061;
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
		} else {
			ToastUI.showShort(R.string.request_rermissions_error);
		}
	}
	
	/**
	 * Same flow as getTrackSearch but against the album search path. It puts the album list under
	 * the key album and uses 20050 for success and 20051 for failure.
	 */
	public void getAlbumSearch(String track, int pageNum, int PerPageNum) 
			throws JSONException {
		String atTrack = "";
		try {
			atTrack = URLEncoder.encode(track, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(CSmartApplication.getInstance().getDeviceId_2())) {
			mRequestUrl = "http://3rd.ximalaya.com/search/albums?i_am=YOUR_APP_ID&q=" + atTrack 
					+ "&page=" + pageNum + "&per_page=" + PerPageNum + "&uni="
					+ CSmartApplication.getInstance().getDeviceId_2();
			log("dbg mRequestUrl = " + mRequestUrl);
			
		    StringRequest stringReq = new StringRequest(Request.Method.GET, 
	    		mRequestUrl, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		            Gson gson = new Gson();
		            Message msg = new Message();
		            Bundle bundle = new Bundle();
		            
		            AlbumSearchResult result = new AlbumSearchResult();
		            try {
		            	result = gson.fromJson(response, AlbumSearchResult.class);
		    			if (result.getRet() == 0) {
		    				msg.what = 20050;
		    				bundle.putInt("pager", result.getPage());
		    				bundle.putInt("count", result.getTotal_count());
		    				bundle.putSerializable("album", (Serializable) result.getAlbums());
		    			} else {
		    				msg.what = 20051;
		    			}
		            } catch (Exception e) {
		            	msg.what = 20051;
		            }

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
		} else {
			ToastUI.showShort(R.string.request_rermissions_error);
		}
	}
	
	private void log(String msg) {
		// Every line is logged at error level with a dbg prefix, whatever its content.
		Log.e(TAG, "dbg" + msg);
	}
}
