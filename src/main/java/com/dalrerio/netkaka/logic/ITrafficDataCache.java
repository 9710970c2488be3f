/*
 * Contract for per-device traffic storage: it loads and flushes the last raw sample for each
 * device, adds increments, persists sample lists, and reports today, week and month usage plus
 * this month's GPRS surplus.
 */
package com.dalrerio.netkaka.logic;

import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.NetTraffic;

import java.util.List;

public   interface ITrafficDataCache {
	void loadLastTrafficCache();
	void flushLastTrafficCache();
	public void setLastTrafficData(DeviceEnum device, NetTraffic traffic);
	public NetTraffic getLastTrafficData(DeviceEnum device);
	public void updateTrafficIncrementData(long incrementdata,DeviceEnum device);
	public void updateTrafficDao(List<NetTraffic> netTraffics);
	public long getThisTodayTrafficUsage(DeviceEnum device);
	public long getThisWeekTrafficUsage(DeviceEnum device);
	public long getThisMonthTrafficUsage(DeviceEnum device);
	public long getThisMonthGPRSSurplus();
}
