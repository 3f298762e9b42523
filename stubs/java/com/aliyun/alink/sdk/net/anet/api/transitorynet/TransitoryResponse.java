// Stand-in for the Alink SDK one-shot gateway response: the data as JSON text.
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

public class TransitoryResponse {
    public Object data;
}
