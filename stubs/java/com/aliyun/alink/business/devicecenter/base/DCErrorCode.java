// Stand-in for the Alink device-center SDK: an error code with a message.
package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.business.mtop.MTopResponse;

public class DCErrorCode {
    public final String code;
    public String msg;

    private DCErrorCode(String code) {
        this.code = code;
    }

    public static DCErrorCode CONFIG_CLASS_NOT_FOUND() {
        return new DCErrorCode("CONFIG_CLASS_NOT_FOUND");
    }

    public static DCErrorCode PARAMS_ERROR() {
        return new DCErrorCode("PARAMS_ERROR");
    }

    public static DCErrorCode CONFIG_ERROR() {
        return new DCErrorCode("CONFIG_ERROR");
    }

    public static DCErrorCode CONFIG_FAILURE() {
        return new DCErrorCode("CONFIG_FAILURE");
    }

    public static DCErrorCode AUTH_ERROR() {
        return new DCErrorCode("AUTH_ERROR");
    }

    public static DCErrorCode parseMtopRsp(MTopResponse response) {
        return new DCErrorCode(response.data.code).setMsg(response.data.toString());
    }

    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
