package com.quavidex.alicsmart.bean;

import java.io.Serializable;

/**
 * Reply of the account server: ret 0 is OK, -1 a failure with a message to show, -4 a number
 * already registered.
 */
public class ServerRequestResult implements Serializable {

    private int ret;
    private String msg;
    /**
     * Null whenever the reply carries no content. Check ret before reading it.
     */
    private ServerContent content;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public ServerContent getContent() {
        return content;
    }
}
