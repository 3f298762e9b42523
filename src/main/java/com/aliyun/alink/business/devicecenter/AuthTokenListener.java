/*
 * Handles the reply to an auth-token request made for a DeviceAuthBusiness. On success it stores
 * the token on the business, switches its status to SendToken and queues two jobs on the business
 * executor: a SendTokenTask aimed at the business's send-token target and an AuthTokenTimeoutTask
 * 3100 ms later, keeping both futures on the business. A failure reply whose code is "3086" goes
 * to onAlreadyBound with the business's bind params. Every other failure, and any error while
 * reading a success reply, ends in notifyFail.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.TimeUnit;

public class AuthTokenListener  implements MTopBusiness.IListener {
    private static final String TAG = "DeviceAuthBusiness";

    final DeviceAuthBusiness business;

    public AuthTokenListener(DeviceAuthBusiness business) {
        this.business = business;
    }
    @Override
    public void onSuccess(IMTopRequest request, MTopResponse res) {
        try {
            JSONObject jsonObject;
            String authToken;
            ALog.d(TAG, "requestAuthToken(),onSuccess,rsp=" + (res.data != null ? res.data.toString() : " empty data"));

            // A null data or a data object that is not a JSONObject throws here, and the catch
            // below turns that into an AUTH_ERROR instead of letting it escape the callback.
            jsonObject = (JSONObject) res.data.data;
            authToken = jsonObject.getString("authToken");
            DeviceAuthBusiness.setAuthToken(business, authToken);

            //异步提交发送token任务和延时任务，不阻塞等待
            DeviceAuthBusiness.setStatus(business, DeviceAuthBusiness.STATUS.SendToken);
            DeviceAuthBusiness.setSendTokenFuture(business, DeviceAuthBusiness.getExecutor(business).submit(business.new SendTokenTask(DeviceAuthBusiness.getSendTokenTarget(business))));
            // The send task is submitted before the timeout is scheduled, and neither call blocks
            // the listener thread.
            DeviceAuthBusiness.setTimeoutFuture(business, DeviceAuthBusiness.getExecutor(business).schedule(new AuthTokenTimeoutTask(this), 3100,TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            ALog.d(TAG, "requestAuthToken,onSucc, error," + e);
            DeviceAuthBusiness.notifyFail(business, DCErrorCode.AUTH_ERROR().setMsg("requestAuthToken succ,but parse error"));
        }
    }

    @Override
    public void onFailed(IMTopRequest request, MTopResponse res) {
        ALog.d(TAG, "requestAuthToken(),onFailed,rsp=" + (res.data != null ? res.data.toString() : " empty data"));


        if (res.data != null && "3086".equals(res.data.code)) {
            ALog.d(TAG, "requestAuthToken(),onFailed, 已有绑定关系");
            DeviceAuthBusiness.onAlreadyBound(business, DeviceAuthBusiness.getBindParams(business));
        }else {
            // Without a body no server code can be parsed, so the generic AUTH_ERROR is used.
            DeviceAuthBusiness.notifyFail(business, res.data != null ? DCErrorCode.parseMtopRsp(res) : DCErrorCode.AUTH_ERROR());
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
