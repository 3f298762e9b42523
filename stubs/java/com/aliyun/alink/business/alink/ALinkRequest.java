// Stand-in for the Alink SDK request: a method name.
package com.aliyun.alink.business.alink;

public class ALinkRequest {
    private final String method;

    public ALinkRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
