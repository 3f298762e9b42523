package com.quavidex.alicsmart.bean;

import java.io.Serializable;

/**
 * One Ximalaya category (JSON keys id, title).
 */
public class CloudCategoriesEntity implements Serializable {

    /**
     * No setters exist, so id and title come only from the parsed reply.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
