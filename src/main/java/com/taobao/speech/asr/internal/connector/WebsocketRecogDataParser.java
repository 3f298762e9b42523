/*
 * Turns one JSON reply from the speech gateway into a flat Result that the WebSocket connector
 * reads; processMessage treats isSucceed as connection health and hasRet as whether to deliver a
 * result.
 */
package com.taobao.speech.asr.internal.connector;

import org.json.JSONObject;

public class WebsocketRecogDataParser {

    /**
     * parse never sets results or uid, so they stay null.
     */
    public static class Result {
        public String asr;
        public String nlp;
        public String resp;
        public boolean isSucceed;
        public String statusCode;
        public String bizCode;
        public String[] results;
        public String finish;
        public String context;
        public String asrOut;
        public String result;
        public String serviceData;
        public int type;
        public String uid;
        public boolean hasRet = false;
    }


    /**
     * Malformed JSON is swallowed: the Result keeps defaults, so isSucceed and hasRet are false
     * and processMessage treats it as a failure.
     */
    public static Result parse(int type, String resp) {
        Result parseResult = new Result();
        try {
            JSONObject jObject = new JSONObject(resp);
            parseResult.finish = jObject.optString("finish");

            // hasRet is true when finish is "1" or when asr_out exists at all, even with an empty
            // value.
            if("1".equals(parseResult.finish)){
                parseResult.hasRet = true;
            }else if(jObject.has("asr_out")){
                parseResult.hasRet = true;
            }
            parseResult.resp = resp;
            int statusCode = jObject.optInt("status_code");
            // Any nonzero status_code counts as success, e.g. 200 gives true; a missing or
            // non-numeric code reads as 0 and gives false.
            parseResult.isSucceed = statusCode != 0;
            parseResult.statusCode = jObject.optString("status_code");
            parseResult.bizCode = jObject.optString("biz_code");

            parseResult.asr = jObject.optString("asr_ret");
            parseResult.nlp = jObject.optString("nlp_ret");
            parseResult.asrOut = jObject.optString("asr_out");
            parseResult.result = jObject.optString("result");

            parseResult.context = jObject.optString("context");
            parseResult.serviceData= jObject.optString("service_data");
            // Echoes the caller's type unchanged.
            parseResult.type = type;
        } catch (Exception e) {
        }
        return parseResult;
    }
}
