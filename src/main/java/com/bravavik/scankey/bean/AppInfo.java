/*
 * A plain bean with a no-argument constructor and a setter and getter for each field, as Gson and
 * Serializable need; an app is identified by its package and activity names, and its label is only
 * for display.
 */
package com.bravavik.scankey.bean;

import java.io.Serializable;

/**
 * 应用程序信息：标签、包名和启动Activity。作为 "appinfo" 传递，并由 Gson 以 JSON 保存。
 */
public class AppInfo implements Serializable {

	/**
	 * A fixed id means a change to the class's fields does not by itself make earlier serialized
	 * copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String appLabel;
	private String pkgName;
	private String activityName;

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
