// Stand-in for the Alink SDK response: a result code and its data.
package com.aliyun.alink.business.alink;

public class ALinkResponse {
    private final Result result = new Result();

    public Result getResult() {
        return result;
    }

    public static class Result {
        public String code;
        public Object data;
    }
}
