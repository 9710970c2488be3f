/*
 * Holds one app entry for display and selection: name, uid, icon, package name, a running flag, a
 * force-stop flag and separate Wi-Fi and mobile-data selection flags, all set and read through
 * plain accessors.
 */
package com.dalrerio.netkaka.model;

import android.graphics.drawable.Drawable;

public class ProcessItem {
	private String name;
	/**
	 * -1 marks an entry whose uid has not been set yet.
	 */
	private int uid = -1;

	private Drawable icon = null;

	/**
	 * Starts as an empty string rather than null, so callers can read it before it is set.
	 */
	private String packageName = "";

	private boolean isrunning = false;

	/**
	 * Defaults to true, while both selection flags start false.
	 */
	private boolean isForceStop = true;
	private boolean selected_wifi = false;
	private boolean selected_data = false;

	public boolean isIsrunning() {
		return isrunning;
	}

	public void setIsrunning(boolean isrunning) {
		this.isrunning = isrunning;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isSelected_wifi() {
		return selected_wifi;
	}

	public void setSelected_wifi(boolean selected_wifi) {
		this.selected_wifi = selected_wifi;
	}

	public boolean isSelected_data() {
		return selected_data;
	}

	public void setSelected_data(boolean selected_data) {
		this.selected_data = selected_data;
	}

	public boolean isForceStop() {
		return isForceStop;
	}

	public void setForceStop(boolean isForceStop) {
		this.isForceStop = isForceStop;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
