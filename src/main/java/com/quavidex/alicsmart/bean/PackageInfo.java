/*
 * Describes one app entry, either an installed package or an in-app target, with public fields
 * that also have getters and setters. Each constructor fills a different set of fields. The first
 * sets the label, drawable icon, activity name and install flag. The second sets an icon resource
 * id and a Class to open. Fields a constructor does not set keep Java defaults (null, 0, false).
 */
package com.quavidex.alicsmart.bean;

import android.graphics.drawable.Drawable;

public class PackageInfo {

	public String packageName;
	public String packageLabel;
	public Drawable packageIcon;
	public String packageActivity;
	public boolean isInstall;
	public int icon;
	public Class<?> mClass;

	/**
	 * Installed-package form: icon and mClass stay 0 and null here.
	 */
	public PackageInfo(String packageName, String packageLabel, Drawable packageIcon, String packageActivity,
			boolean isInstall) {
		super();
		this.packageName = packageName;
		this.packageLabel = packageLabel;
		this.packageIcon = packageIcon;
		this.packageActivity = packageActivity;
		this.isInstall = isInstall;

	}

	/**
	 * In-app form: label, drawable, activity stay null and isInstall stays false.
	 */
	public PackageInfo(String packageName, int icon, Class<?> cls) {
		this.packageName = packageName;
		this.icon = icon;
		this.mClass = cls;
	}

	/**
	 * Prints only the installed-package fields, so icon and mClass never appear in the output.
	 */
	@Override
	public String toString() {
		return "packageInfo [packageName=" + packageName + ", packageLabel=" + packageLabel + ", packageIcon="
				+ packageIcon + ", packageActivity=" + packageActivity + ", isInstall=" + isInstall + "]";
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Class<?> getmClass() {
		return mClass;
	}

	public void setmClass(Class<?> mClass) {
		this.mClass = mClass;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageLabel() {
		return packageLabel;
	}

	public void setPackageLabel(String packageLabel) {
		this.packageLabel = packageLabel;
	}

	public Drawable getPackageIcon() {
		return packageIcon;
	}

	public void setPackageIcon(Drawable packageIcon) {
		this.packageIcon = packageIcon;
	}

	public String getPackageActivity() {
		return packageActivity;
	}

	public void setPackageActivity(String packageActivity) {
		this.packageActivity = packageActivity;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

}
