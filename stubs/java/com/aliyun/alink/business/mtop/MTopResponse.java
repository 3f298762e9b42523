// Stand-in for the Alink SDK mtop response: the gateway code and data.
package com.aliyun.alink.business.mtop;

import com.alibaba.fastjson.JSON;

public class MTopResponse {
    public Data data = new Data();

    public static class Data {
        public String code;
        public Object data;

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }
}
