/*
 * Declares the traffic-log storage operations: the last records as a SparseArray, logs and usage
 * for a time range and device, raw SQL, deletion, and writing or updating log entries. DaoFactory
 * returns a NetTrafficDaoImpl as this type.
 */
package com.dalrerio.netkaka.model;

import android.util.SparseArray;

import java.util.List;

public interface INetTrafficDao {
	SparseArray<NetTraffic> getLastTraffic(); 			//返回最后所有的日志记录集
	List<NetTraffic> getTrafficLog(String... where);
	List<NetTraffic> getTrafficLog(String strStartTime, String strStopTime, DeviceEnum enDevice);
	NetTraffic getTrafficUsage(String strStartTime, String strStopTime, DeviceEnum enDevice);
	boolean runSqlCmd(String strSql);
	void deleteAll();
	boolean delete(String strDate, String strDevice);
	List<NetTraffic> getTrafficDetailLog(String strStartTime, String strStopTime,
			DeviceEnum enDevice);
	
	void setTrafficLog(NetTraffic newLog);
	void updateTrafficLog(List<NetTraffic> listNetTraffic);	
	void setLastTraffic(List<NetTraffic> listNetTraffic);
}
