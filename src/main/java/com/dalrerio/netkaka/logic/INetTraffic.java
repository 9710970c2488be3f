/*
 * Contract for the traffic monitor: set up, start and stop periodic sampling, take one sample,
 * query usage for a period and device, and toggle status-bar display.
 */
package com.dalrerio.netkaka.logic;

import com.dalrerio.netkaka.model.DeviceEnum;

public interface INetTraffic {
	/*初始网络监控服务*/
	void initNetTraffic();

	/*
	 * 启动服务
	 */
	void startupMonitor();

	/*
	 * 关闭服务
	 */
	void shutdownMonitor();

	/*
	 * 流量更新获取
	 */
	void updateTraffic();

	/*
	 * 查询周期内的流量
	 */
	TrafficUsageItem QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum usagetype, DeviceEnum devcice);

	/*
	 * 使能状态栏显示流量信息
	 * 参数为true，在适当的时候显示流量信息
	 * 参数为false，永远不显示流量信息
	 */
	void enableStatusBar(boolean bShow);

	/*
	 * 返回是否使能状态栏显示
	 */
	boolean isEnableStatusBar();

}
