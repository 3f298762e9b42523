// Stand-in for the Alink SDK network error: a sub code and message from the cloud.
package com.aliyun.alink.sdk.net.anet.api;

public class AError {
    private final int subCode;
    private final String subMsg;

    public AError(int subCode, String subMsg) {
        this.subCode = subCode;
        this.subMsg = subMsg;
    }

    public int getCode() {
        return subCode;
    }

    public String getMsg() {
        return subMsg;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    @Override
    public String toString() {
        return subCode + " " + subMsg;
    }
}
