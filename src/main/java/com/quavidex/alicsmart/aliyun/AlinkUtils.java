/*
 * Static helpers around the Alink SDK that unbind a device, release TTS and music, speak a text
 * after a short delay, and log the user in. Requests are asynchronous, and their listeners mostly
 * just log. A successful LoginUser reply stores the returned auid on the CustomLoginBusiness
 * singleton, and a TTS error may restart music.
 */
package com.quavidex.alicsmart.aliyun;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusiness;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.alink.ALinkConstant;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.alink.ALinkResponse;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.music.MediaManager;
import com.quavidex.alicsmart.utils.AppUtil;

public class AlinkUtils {

	private static final String TAG =AlinkUtils.class.getSimpleName();

	//解绑设备
	public static void unBindDevice(String uuid) {
		// Fire-and-forget: the outcome is only logged and the caller gets no result.
		logShow("unBindDevice:" + uuid);
		TransitoryRequest request = new TransitoryRequest();
		request.setMethod("mtop.openalink.app.core.user.unbinddevice");
		request.putParam("uuid", uuid);
		ALinkBusinessEx businessEx = new ALinkBusinessEx();
		businessEx.request(request, new ALinkBusinessEx.IListener() {
			@Override
			public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
				logShow("unBindDevice:onSuccess ");
			}

			@Override
			public void onFailed(TransitoryRequest request, AError error) {
				logShow("unBindDevice onFailed = aError: " + error.getMsg());
			}
		});
	}

	/*停止媒体资源*/
	public static void destroyMusic(boolean tipsOn) {
		// TTS is released before music is destroyed, and tipsOn is passed through to releaseTTS
		// unchanged.
		ALinkManager.getInstance().releaseTTS(tipsOn);
		ALinkManager.getInstance().destroyMusic();
	}

	public static void playTTSText(final String callTarget, final boolean taskOn){
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread. The text is spoken 500 ms later.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		       // The task flag is set when the delayed run starts, before speech begins, not at
		       // call time.
		       CSmartApplication.getInstance().setTaskOn(taskOn);
			   SpeechManager.getInstance().playTTSText(callTarget, new SpeechManager.onTTSEventListener() {
				@Override
				public void onPrepared(int duration) {
					logShow("onPreopared: "+duration);
				}

				@Override
				public void onCompletion() {
					logShow("onCompletion");
				}

				@Override
				public void onError(int error) {
					logShow("onError: "+error);
					// After a TTS error, music resumes through MediaManager only when
					// AppUtil.getPhoneState() returns false.
					if(!AppUtil.getPhoneState())
					MediaManager.getInstance().startMusic();
				}
			});
			}
		},500);
	}

	/* Alink 登录用户系统 */
	public static void alinkLoginUser() {
		ALinkBusiness business = new ALinkBusiness();
		business.setListener(new ALinkBusiness.IListener() {
			@Override
			public void onSuccess(ALinkRequest aLinkRequest, ALinkResponse response) {
				logShow("AlinkRequest Success, response = " + (response == null || response.getResult() == null ? null : response.getResult().data));
				String aLinkRequestMethod = null;
				if(aLinkRequest != null)
					aLinkRequestMethod = aLinkRequest.getMethod();
                ALinkResponse.Result result = null;
                if(response != null)
                    result = response.getResult();

                if(result != null && TextUtils.isEmpty(result.code)) {
                }

				// The auid is updated only for a "1000" code on a LoginUser request; every other
				// successful reply is only logged.
				if (result != null && "1000".equals(result.code) && ALinkConstant.METHOD_LoginUser.equals(aLinkRequestMethod)) {
					updateAUID(response);
				}
			}

			@Override
			public void onFailed(ALinkRequest aLinkRequest, ALinkResponse response) {
				logShow("AlinkRequest Failed, response = " + (response == null || response.getResult() == null ? null : response.getResult().data));
			}

			@Override
			public boolean needUISafety() {
				return false;
			}

		});
		ALinkRequest request = new ALinkRequest(ALinkConstant.METHOD_LoginUser);
		business.request(request);
		logShow("alinkLoginUser");
	}


	/**
	 * Checks the code again, then converts the result data to a JSON string and reads its "auid"
	 * key. An empty string skips the update, and a missing key stores null.
	 */
	private static void updateAUID(ALinkResponse response) {
		ALinkResponse.Result result = response.getResult();
		if (result != null && result.code != null && result.code.equals("1000")) {
			String jsonStrData = JSONObject.toJSONString(response.getResult().data);
			if (!TextUtils.isEmpty(jsonStrData)) {
				String strAuid = JSONObject.parseObject(jsonStrData).getString("auid");
				CustomLoginBusiness.getInstance().setAuid(strAuid);
				logShow("open.loginUser = " + strAuid);
			}
		}
	}

	private static void logShow(String s){Log.e(TAG,s);}
}
