// Stand-in for the Ali member SDK Taobao session.
package com.ali.auth.third.core.model;

public class Session {
    public String avatarUrl, openSid, nick, openId, topAccessToken;
}
