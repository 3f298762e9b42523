/*
 * Downloads an image over HTTP with the Apache HttpClient and writes the response body into the
 * app's image cache folder, reporting whether it was saved. Callers share one instance through the
 * synchronized getInstance. downloadImageByUrl builds the target path and runs a GET that blocks
 * the calling thread. It passes the whole body to saveByteArrayToFile only when the status is 200.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadImage {
	/**
	 * Shared instance, created by the first getInstance call and null until then.
	 */
	private static DownloadImage mInstance = null;
	private static final String TAG = DownloadImage.class.getSimpleName();

	private Context mContext = null;
	private Handler mHandler;

	public DownloadImage(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Only the first call's context and handler are stored; later calls ignore their arguments and
	 * get the same instance back. Synchronization stops two threads racing on the first call from
	 * building two instances.
	 */
	public static synchronized DownloadImage getInstance(Context context,
			Handler handler) {
		if (mInstance == null) {
			mInstance = new DownloadImage(context, handler);
		}
		return mInstance;
	}

	private byte[] getByteArrayFromFile(String filePathName) {
		byte[] fileByteArray = null;
		File mFile = null;
		try {
			mFile = new File(filePathName);
		} catch (Exception e) {
			e.printStackTrace();
			return fileByteArray;
		}
		if (mFile.exists() && mFile.isFile() && mFile.canRead()) {
			try {
				FileInputStream fs = new FileInputStream(mFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int size = 0;
				while ((size = fs.read(temp)) > 0) {
					bos.write(temp, 0, size);
				}
				fileByteArray = bos.toByteArray();
				fs.close();
				bos.flush();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileByteArray;
	}

	private boolean saveByteArrayToFile(String filePathName,
			byte[] fileByteArray) {
		boolean result = false;
		// A null path saves nothing and returns false, and any write failure is printed and also
		// returns false.
		if (filePathName != null) {
			String oldPath = filePathName;
			File mFile = new File(filePathName);
			int i = 0;
			while (mFile.exists()) {
				i++;
				filePathName = oldPath;
				filePathName += i;
				mFile = new File(filePathName);
			}
			// Creates any missing folders above the target, so opening the output stream does not
			// fail when the cache directory is absent.
			mFile.getParentFile().mkdirs();
			try {
				FileOutputStream fs = new FileOutputStream(oldPath);
				fs.write(fileByteArray);
				fs.close();
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Saves the body to IMAGE_CACHE_PATH + photoName only for an HTTP 200 answer. Network or I/O
	 * errors are rethrown unchecked; returns true when the image was saved.
	 */
	public boolean downloadImageByUrl(String photoUrl, String photoName) {
		log("downloadImageByUrl url = " + photoUrl + "  fileName:" + photoName);
		boolean result = false;
		// photoName is joined to the cache path with no separator added between them.
		String path = Constants.IMAGE_CACHE_PATH + photoName;
		HttpGet httpRequest = new HttpGet(photoUrl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				// EntityUtils reads the entire body into memory before it is written, so the image
				// must fit in the heap.
				result = saveByteArrayToFile(path, EntityUtils
						.toByteArray(httpResponse.getEntity()));
			}
			log("downloadImageByUrl upload result = " + status);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	private void log(String str) {
		Log.e(TAG, str);
	}

}
