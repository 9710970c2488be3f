/*
 * Keeps running totals of mobile (RMNET0) and Wi-Fi (WIFI0) traffic for today, this week and the
 * current billing month. Each total is a database figure from the last rebuild plus in-memory
 * increments added since then. updateTrafficIncrementData accumulates raw deltas. The getters
 * lazily call checkCacheChange, which moves those deltas into usage or, on a new day, a changed
 * charge day or a changed month adjustment, reloads all six totals from INetTrafficDao.
 * Last-sample records are delegated to DataCacheManager, and log writes to the DAO.
 */
package com.dalrerio.netkaka.logic;

import android.content.Context;
import android.text.format.DateFormat;

import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DataCacheManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.INetTrafficDao;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.util.DateFormatUtils;

import java.util.Calendar;
import java.util.List;

public class TrafficDataCache implements ITrafficDataCache{
	Context m_context = null;
	ConfigManager m_configManager = null; 
	INetTrafficDao m_iNetTrafficDao = null;
	protected DataCacheManager m_dataCacheManager = null;
	/**
	 * Starts at 0, so the first checkCacheChange rebuilds whenever the configured charge day or
	 * adjustment is nonzero.
	 */
	protected int   m_nChargeDay = 0;
	protected long  m_lAdjustMonthUsage = 0;
	protected String  m_strYesterday = null;
	/**
	 * When set, forces the next getter for that period and network to re-query the database; the
	 * getter clears it.
	 */
	protected Boolean m_bNeedMakeCacheMonth = false;
	protected Boolean m_bNeedMakeCacheWeek = false;
	protected Boolean m_bNeedMakeCacheToday = false;
	protected Boolean m_bNeedMakeCacheMonthWiFi = false;
	protected Boolean m_bNeedMakeCacheWeekWiFi = false;
	protected Boolean m_bNeedMakeCacheTodayWiFi = false;
	/**
	 * Running sum of every delta passed in; it is never reset. The base marks how much of it has
	 * already been moved into usage.
	 */
	protected long  m_lTrafficIncrementData = 0;
	protected long  m_lTrafficIncrementBaseData = 0;
	/**
	 * Traffic since the last rebuild. Rebuilds happen at least at each detected day change, so the
	 * same value is added to the today, week and month totals alike.
	 */
	protected long  m_lTrafficIncrementUsage = 0;

	/**
	 * Database totals taken at the last rebuild; the mobile month total includes the configured
	 * adjustment.
	 */
	protected long  m_lThisMonthTrafficUsageCache = 0;
	protected long  m_lThisWeekTrafficUsageCache = 0;
	protected long  m_lThisTodayTrafficUsageCache = 0;
	//WiFi
	protected long  m_lTrafficIncrementDataWiFi = 0;
	protected long  m_lTrafficIncrementBaseDataWiFi = 0;
	protected long  m_lTrafficIncrementUsageWiFi = 0;

	protected long  m_lThisMonthTrafficUsageCacheWiFi = 0;
	protected long  m_lThisWeekTrafficUsageCacheWiFi = 0;
	protected long  m_lThisTodayTrafficUsageCacheWiFi = 0;

	public TrafficDataCache(Context context) {
		m_context = context;
		m_configManager = ConfigManager.getInstanse(m_context);
		m_iNetTrafficDao = DaoFactory.getNetTrafficDao(m_context);
		m_dataCacheManager = new DataCacheManager(m_context);
	}

	@Override
	public void loadLastTrafficCache(){
		m_dataCacheManager.initDataCacheManager();
	}
	@Override
	public NetTraffic getLastTrafficData(DeviceEnum enDevice)
	{
		return m_dataCacheManager.getLastTrafficData(enDevice);
	}
	@Override
	public void setLastTrafficData(DeviceEnum enDevice, NetTraffic lastNetTrafficData)
	{
		m_dataCacheManager.setLastTrafficData(enDevice, lastNetTrafficData);
	}
	@Override
	public void  flushLastTrafficCache(){
		m_dataCacheManager.flushData();
	}
	
	@Override
	public void updateTrafficDao(List<NetTraffic> diffs){
		m_iNetTrafficDao.updateTrafficLog(diffs);
	}
	@Override
	public void    updateTrafficIncrementData(long lTrafficData, DeviceEnum  enDevice){
		if(enDevice == DeviceEnum.RMNET0){
			m_lTrafficIncrementData += lTrafficData;
		}
		if(enDevice == DeviceEnum.WIFI0){
			m_lTrafficIncrementDataWiFi += lTrafficData;
		}
	}
	/**
	 * Called lazily from the getters. The first call only records today and never counts as a day
	 * change. A new day, charge day or month adjustment clears the incremental usage, moves the
	 * bases to the current data and rebuilds every cache from the database at once. Otherwise it
	 * moves the delta since the last call into usage: data 500, base 300 adds 200, and base
	 * becomes 500.
	 */
	protected Boolean checkCacheChange(){
		Boolean bChargeDatChange = false;
		Boolean bCrossDay = false;
		if(m_strYesterday == null){
			m_strYesterday = DateFormatUtils.getCurDay();
		}else{
			String  strToday = DateFormatUtils.getCurDay();
			if(!m_strYesterday.equals(strToday)){
				m_strYesterday = strToday;
				bCrossDay = true;
			}
		}
		// Example: configured day 5 against the initial 0 forces a rebuild on the very first call.
		int nChargeDay = m_configManager.getSettingPackageDay();
		if(nChargeDay != m_nChargeDay){
			bChargeDatChange = true;
		}
		m_nChargeDay = nChargeDay;
		// A changed month adjustment rebuilds like a changed charge day.
		long lAdjustMonthUsage = m_configManager.getAdjustMonthUsage();
		if(lAdjustMonthUsage != m_lAdjustMonthUsage){
			bChargeDatChange = true;
		}
		m_lAdjustMonthUsage = lAdjustMonthUsage;
		
		if(bChargeDatChange || bCrossDay){//日期或结算日改变，重建缓存
			m_lTrafficIncrementUsage = 0;
			m_lTrafficIncrementUsageWiFi = 0;
			m_lTrafficIncrementBaseData = m_lTrafficIncrementData;
			m_lTrafficIncrementBaseDataWiFi = m_lTrafficIncrementDataWiFi;
			// Rebuilds all six totals at once, so the other getters can return total plus
			// increment without querying.
			m_lThisMonthTrafficUsageCache = getTrafficUsageOnDay(m_nChargeDay, 2, DeviceEnum.RMNET0) + lAdjustMonthUsage;
			m_lThisWeekTrafficUsageCache = getTrafficUsageOnDay(m_nChargeDay, 1, DeviceEnum.RMNET0);
			m_lThisTodayTrafficUsageCache = getTrafficUsageOnDay(m_nChargeDay, 0, DeviceEnum.RMNET0);
			m_lThisMonthTrafficUsageCacheWiFi = getTrafficUsageOnDay(m_nChargeDay, 2, DeviceEnum.WIFI0);
			m_lThisWeekTrafficUsageCacheWiFi = getTrafficUsageOnDay(m_nChargeDay, 1, DeviceEnum.WIFI0);
			m_lThisTodayTrafficUsageCacheWiFi = getTrafficUsageOnDay(m_nChargeDay, 0, DeviceEnum.WIFI0);
		}else{
			// The increment is consumed once: if a month getter and then a week getter both run,
			// the second call adds 0.
			m_lTrafficIncrementUsage += (m_lTrafficIncrementData - m_lTrafficIncrementBaseData);
			m_lTrafficIncrementBaseData = m_lTrafficIncrementData;
			m_lTrafficIncrementUsageWiFi += (m_lTrafficIncrementDataWiFi - m_lTrafficIncrementBaseDataWiFi);
			m_lTrafficIncrementBaseDataWiFi = m_lTrafficIncrementDataWiFi;
		}
		
		return bChargeDatChange || bCrossDay; 
	}
	
	
	@Override
	public  long getThisMonthTrafficUsage(DeviceEnum  enDevice){
		long  lThisMontchTrafficUsage = 0;
		if(DeviceEnum.RMNET0 == enDevice){
			// Short-circuit: checkCacheChange runs only when the flag is clear, and it may rebuild
			// the other caches too.
			if(m_bNeedMakeCacheMonth || checkCacheChange()){
				m_lThisMonthTrafficUsageCache = getTrafficUsageOnDay(m_nChargeDay, 2, enDevice);
				m_lThisMonthTrafficUsageCache += m_configManager.getAdjustMonthUsage();
				lThisMontchTrafficUsage = m_lThisMonthTrafficUsageCache;
				m_bNeedMakeCacheMonth = false;
			}else{
				lThisMontchTrafficUsage = m_lThisMonthTrafficUsageCache + m_lTrafficIncrementUsage;
			}
		}else if(DeviceEnum.WIFI0 == enDevice){
			if(m_bNeedMakeCacheMonthWiFi || checkCacheChange()){
				m_lThisMonthTrafficUsageCacheWiFi = getTrafficUsageOnDay(m_nChargeDay, 2, enDevice);
				lThisMontchTrafficUsage = m_lThisMonthTrafficUsageCacheWiFi;
				m_bNeedMakeCacheMonthWiFi = false;
			}else{
				lThisMontchTrafficUsage = m_lThisMonthTrafficUsageCacheWiFi + m_lTrafficIncrementUsageWiFi;
			}
		}
		
		return lThisMontchTrafficUsage;
	}
	
	@Override
	public  long getThisWeekTrafficUsage(DeviceEnum  enDevice){
		long  lThisWeekTrafficUsage = 0;
		
		if(DeviceEnum.RMNET0 == enDevice){
			if(m_bNeedMakeCacheWeek || checkCacheChange()){
				m_lThisWeekTrafficUsageCache = getTrafficUsageOnDay(m_nChargeDay, 1, enDevice);
				lThisWeekTrafficUsage = m_lThisWeekTrafficUsageCache;
				m_bNeedMakeCacheWeek = false;
			}else{
				lThisWeekTrafficUsage = m_lThisWeekTrafficUsageCache + m_lTrafficIncrementUsage;
			}
		}else if(DeviceEnum.WIFI0 == enDevice){
			if(m_bNeedMakeCacheWeekWiFi || checkCacheChange()){
				m_lThisWeekTrafficUsageCacheWiFi = getTrafficUsageOnDay(m_nChargeDay, 1, enDevice);
				lThisWeekTrafficUsage = m_lThisWeekTrafficUsageCacheWiFi;
				m_bNeedMakeCacheWeekWiFi = false;
			}else{
				lThisWeekTrafficUsage = m_lThisWeekTrafficUsageCacheWiFi + m_lTrafficIncrementUsageWiFi;
			}
		}
		
		return lThisWeekTrafficUsage;
	}
	@Override
	public  long getThisTodayTrafficUsage(DeviceEnum  enDevice){
		long  lThisTodayTrafficUsage = 0;
		if(DeviceEnum.RMNET0 == enDevice){
			if(m_bNeedMakeCacheToday || checkCacheChange()){
				m_lThisTodayTrafficUsageCache = getTrafficUsageOnDay(m_nChargeDay, 0, enDevice);
				lThisTodayTrafficUsage = m_lThisTodayTrafficUsageCache;
				m_bNeedMakeCacheToday = false;
			}else{
				lThisTodayTrafficUsage = (m_lThisTodayTrafficUsageCache + m_lTrafficIncrementUsage);
			}
		}else if(DeviceEnum.WIFI0 == enDevice){
			if(m_bNeedMakeCacheTodayWiFi || checkCacheChange()){
				m_lThisTodayTrafficUsageCacheWiFi = getTrafficUsageOnDay(m_nChargeDay, 0, enDevice);
				lThisTodayTrafficUsage = m_lThisTodayTrafficUsageCacheWiFi;
				m_bNeedMakeCacheTodayWiFi = false;
			}else{
				lThisTodayTrafficUsage = (m_lThisTodayTrafficUsageCacheWiFi + m_lTrafficIncrementUsageWiFi);
			}
		}
		
		return lThisTodayTrafficUsage;
	}
	// nQueryType: 0 today, 1 this week, 2 this month
	protected long  getTrafficUsageOnDay(int  nChargeDay, int  nQueryType ,DeviceEnum  enDevice){
		NetTraffic netTrafficUsage = null;
		String[] date;
		if(nQueryType == 1) {
			date = DateFormatUtils.getRangeOfThisWeekEndToday(nChargeDay);
		} else if(nQueryType == 2) {
			date = DateFormatUtils.getRangeOfThisMonthEndToday(nChargeDay);
		} else {
			Calendar calendar = Calendar.getInstance();
			date = new String[] {
				DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString(),
				DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString() };
		}
		if(m_iNetTrafficDao != null) {
			netTrafficUsage = m_iNetTrafficDao.getTrafficUsage(date[0], date[1], enDevice);
		}
		return netTrafficUsage.getTotal();
	}
	
	@Override
	public long getThisMonthGPRSSurplus() {
		long lPackageLimit = m_configManager.getSettingPackageLimit();
		long lTrafficUsage = getThisMonthTrafficUsage(DeviceEnum.RMNET0);
		long lThisMonthSurplus = lPackageLimit >= lTrafficUsage ?
				(lPackageLimit - lTrafficUsage) : 0;
		return lThisMonthSurplus;
	}
}
