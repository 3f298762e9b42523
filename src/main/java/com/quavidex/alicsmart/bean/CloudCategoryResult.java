/*
 * Gson target for the categories response, used by Categories: ret 0 counts as success there, and
 * errmsg carries the server's text otherwise.
 */
package com.quavidex.alicsmart.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudCategoryResult {

	private int ret;
	/**
	 * Starts as an empty list, so a freshly built instance returns an empty list instead of null
	 * until setCategories replaces it.
	 */
	private List<CloudCategoriesEntity> categories = new ArrayList<CloudCategoriesEntity>();
	private String errmsg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<CloudCategoriesEntity> getCategories() {
		return categories;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setCategories(List<CloudCategoriesEntity> categories) {
		this.categories = categories;
	}

	@Override
	public String toString() {
		return "CloudCategoryResult [ret=" + ret + ", categories=" + categories + ", errmsg=" + errmsg + "]";
	}
}
