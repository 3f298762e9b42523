/*
 * Serializable name plus small and large cover URL, so a list of these can travel in a Bundle. The
 * field names use underscores because Gson's default mapping takes JSON keys with the same
 * spelling.
 */
package com.quavidex.alicsmart.bean;

import java.io.Serializable;

public class CloudCategoriesTagEntity implements Serializable {

	private String name;
	private String cover_url_small;
	private String cover_url_large;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover_url_small() {
		return cover_url_small;
	}

	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	@Override
	public String toString() {
		return "CloudCategoriesTagEntity [name=" + name + ", cover_url_small=" + cover_url_small + ", cover_url_large="
				+ cover_url_large + "]";
	}
}
