package com.quavidex.alicsmart.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the ad server: ret 0 and the banner image urls.
 */
public class BannerRequestResult implements Serializable {

    private int ret;
    /**
     * No setters exist, so this is null when the reply has no content.
     */
    private List<String> content;

    public int getRet() {
        return ret;
    }

    public List<String> getContent() {
        return content;
    }
}
