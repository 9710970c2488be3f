/*
 * Represents one traffic sample for a device: byte counts received, transmitted and in total, an
 * id and a millisecond timestamp. Helpers show the counts in MB or as a short K/M/G/T string.
 */
package com.dalrerio.netkaka.model;

public class NetTraffic implements Cloneable {
	public static final int MB_MULTIPLES = 1024 * 1024;
	
	private long id;
	private DeviceEnum device;
	private long receive;
	private long transmit;
	private long total;
	/**
	 * Defaults to the creation time, so a sample that never gets setTime carries the moment it was
	 * constructed.
	 */
	private long datetime = System.currentTimeMillis();
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public DeviceEnum getDevice() {
		return device;
	}
	
	public void setDevice(DeviceEnum device) {
		this.device = device;
	}
	
	public long getTransmit() {
		return transmit;
	}
	
	/**
	 * Divides by 1048576; for example, 5242880 gives 5.0.
	 */
	public float getTransmitMB() {		
		return (float) transmit / MB_MULTIPLES;
	}
	
	public void setTransmit(long transmit) {
		this.transmit = transmit;
	}
	
	public long getReceive() {
		return receive;
	}
	
	public float getReceiveMB() {
		return (float)receive / MB_MULTIPLES;
	}
	
	public void setReceive(long receive) {
		this.receive = receive;
	}
	
	public float getTotalMB() {		
		return (float)total / MB_MULTIPLES;
	}
	
	public long getTotal() {
		return total;
	}
	
	public void setTotal(long total) {
		this.total = total;
	}
	
	
	public long getTime() {
		return datetime;
	}
	
	public void setTime(long time) {
		this.datetime = time;
	}
	
	@Override
	public NetTraffic clone() {
		NetTraffic newObj = new NetTraffic();
		newObj.setId(id);
		newObj.setTime(datetime);
		newObj.setDevice(device);
		newObj.setReceive(receive);
		newObj.setTransmit(transmit);
		newObj.setTotal(total);
		return newObj;
	}
	
	
	@Override
	public String toString() {
		// Needs a non-null device, so a fresh sample throws NullPointerException here. Output
		// looks like "WIFI[tiwlan0, eth0]: 300(100/200)".
		StringBuilder sb = new StringBuilder(device.toString());
		sb.append(": ").append(receive + transmit).append('(').append(receive).append('/').append(transmit).append(')');
		return sb.toString();
	}
	
	/**
	 * Scales by 1024 until the value is at most 100, shown with two decimals, or between 100 and
	 * 1024, shown whole. For example, 51200 gives 50.00K and 204800 gives 200K. 1048576 is 1024K,
	 * which is not below 1024, so it moves on and gives 1.00M.
	 */
	public static String FormatTrafficText(long lLimit) {
		String result = "";
		float fTmp = (float) lLimit / 1024;
		if (fTmp < 1024 && fTmp > 100){
			result = String.format("%dK", (long)fTmp);
		}
		else if (fTmp <= 100) {
			result = String.format("%.2fK", fTmp);
		}
		else {
			fTmp = fTmp / 1024;
			if (fTmp < 1024 && fTmp > 100) {
				result = String.format("%dM", (long)fTmp);
			}
			else if (fTmp <= 100) {
				result = String.format("%.2fM", fTmp);
			}
			else {
				fTmp = fTmp / 1024;
				if (fTmp < 1024 && fTmp > 100) {
					result = String.format("%dG", (long)fTmp);
				}
				else if (fTmp <= 100){
					result = String.format("%.2fG", fTmp);
				}
				else {
					fTmp = fTmp / 1024;				
					result = String.format("%.2fT", fTmp);
				}
			}
		}

		return result;
	}	
}
