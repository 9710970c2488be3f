/*
 * Lists the two monitored link kinds, each with a display name and the interface names that belong
 * to it. For example, toString gives "RMNET[rmnet0, pdp0]".
 */
package com.dalrerio.netkaka.model;

import java.io.Serializable;
import java.util.Arrays;

public enum DeviceEnum implements Serializable {
	//GPRS设备
	RMNET0("RMNET", "rmnet0", "pdp0"),
	
	//WiFi设备
	WIFI0("WIFI", "tiwlan0", "eth0");
	
	
	public final String name;
	public final String[] deviceIds;
	
	private DeviceEnum(String name, String... deviceIds) {
		this.name = name;
		this.deviceIds = deviceIds;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		sb.append(Arrays.toString(deviceIds));
		return sb.toString();
	}
}
