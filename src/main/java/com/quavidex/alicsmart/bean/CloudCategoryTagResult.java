/*
 * Getter-only reply of a status code and the tag list, which starts empty instead of null.
 */
package com.quavidex.alicsmart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /categories/{id}/tags.
 */
public class CloudCategoryTagResult {

    private int ret;
    private List<CloudCategoriesTagEntity> tags = new ArrayList<>();

    public int getRet() {
        return ret;
    }

    public List<CloudCategoriesTagEntity> getTags() {
        return tags;
    }
}
