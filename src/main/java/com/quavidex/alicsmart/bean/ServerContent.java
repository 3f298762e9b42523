package com.quavidex.alicsmart.bean;

import java.io.Serializable;

/**
 * The account server's session: user id, nick, token (the Alink session id) and avatar.
 */
public class ServerContent implements Serializable {

    /**
     * No setters exist, so every field comes from the server reply and may be null.
     */
    private String userId;
    private String userNick;
    private String token;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getToken() {
        return token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
