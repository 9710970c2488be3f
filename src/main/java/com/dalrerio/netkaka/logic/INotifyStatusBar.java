/*
 * Contract for the status-bar traffic display, set up with a traffic cache and switched on or off.
 */
package com.dalrerio.netkaka.logic;

public interface INotifyStatusBar {
	public void initNotifyStatusBar(ITrafficDataCache iTrafficDataCache);
	public void enableStatusBar(boolean bShow);  //使能状态栏显示流量信息
	public boolean isEnableStatusBar(); //返回是否使能状态栏显示

}
