/*
 * Pairs one monitored network device with a flag that turns its sampling on or off.
 */
package com.dalrerio.netkaka.logic;

import com.dalrerio.netkaka.model.DeviceEnum;

/**
 * Description: 设备流量信息描述文件，
 */
public class DeviceTrafficInfo {
	public Boolean m_bEnabled = true;
	public DeviceEnum m_monitorDevice;
}
