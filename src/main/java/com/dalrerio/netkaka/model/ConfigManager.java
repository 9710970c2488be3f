/*
 * Wraps the app's default SharedPreferences as a process-wide singleton that reads and writes
 * monitoring switches, the package day and limit, reminder quotas, a monthly usage adjustment, and
 * wizard and dialog state. Each getter supplies its own default when a key is absent. Each setter
 * writes its key or keys and commits synchronously. A change listener registered at construction
 * stamps the static updateTime on every preference change, so callers can compare getUpdateTime
 * against an earlier value to see that settings moved. getWizardEnable and getAdjustMonthUsage can
 * also write while they read.
 */
package com.dalrerio.netkaka.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class ConfigManager {
	private final static String ENABLE_GPRS_DEVICE = "EnableGPRSDev";
	private final static String FIRST_TIME_USE = "first_time_use";
	private final static String ENABLE_WIFI_DEVICE = "EnableWiFiDev";
	private final static String TRAFFIC_NOTIFY_ENABLE = "TrafficNotifyEnable";
	private final static String TRAFFIC_UPDATE_DURATION = "TrafficUpdateDuration";
	private final static String LAST_NOTIFY_UPLIVE_TIME = "lastnotifyuplivetime";
	private final static String SETTING_PACKAGE_DAY = "SettingPackageDay";
	private final static String SETTING_PACKAGE_LIMIT = "SettingPackageLimit";
	private final static String ENABLE_NET_MONITOR = "EnableNetMonitor";
	private final static String ENABLE_WIZARD = "EnableWizard";
	private final static String ADJUST_MONTH_USAGE = "AdjustMonthUsage";
	private final static String ADJUST_MONTH_USAGE_TIME = "AdjustMonthUsageTime";
	private final static String ENABLE_SHOW_STATUS_BAR = "ShowStatusBar";
	private final static String SHOW_REMIND_DLG_COUNT = "ShowRemindDlgCount";
	/**
	 * Key pattern for the per-index reminder quotas: index 1 with "Data" gives
	 * "SettingQutoa_1_Data".
	 */
	private final static String TRAFFICE_QUTOA_FORMAT = "SettingQutoa_%d_%s";
	private final static String IS_AUTO_STARTUP = "IsAutoStartup"; 
	
	private final SharedPreferences m_sharedPreferences;
	private final SharedPreferences.OnSharedPreferenceChangeListener m_changeListener;
	/**
	 * Set when the class loads and moved forward only by the listener below; being static, it is
	 * shared by every caller of getUpdateTime.
	 */
	private static long updateTime = System.currentTimeMillis();
	/**
	 * Only the value held here when InnerConfigManager is first touched reaches the constructor;
	 * later calls overwrite the field, but the instance keeps the preferences it was built with.
	 */
	private static Context context;

	/**
	 * Holder class that the JVM initializes once, on the first getInstanse call, so the instance
	 * is built lazily and only once.
	 */
	private static class InnerConfigManager {
		private static final ConfigManager instanse = new ConfigManager(context);
	}

	/**
	 * The context is stored before the holder is touched, so the first call's context is the one
	 * the instance is built from.
	 */
	public static ConfigManager getInstanse(Context pContext) {
		context = pContext;
		return InnerConfigManager.instanse;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	private ConfigManager(Context pContext) {
		m_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
		// The preferences hold their listeners weakly, so this instance keeps it.
		m_changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				// Fires for any key, including writes made by this class itself, such as the
				// wizard switch written from getWizardEnable.
				updateTime = System.currentTimeMillis();				
			}
		};
		m_sharedPreferences.registerOnSharedPreferenceChangeListener(m_changeListener);
	}

	public boolean isAutoStartup() {
		return m_sharedPreferences.getBoolean(IS_AUTO_STARTUP, true);
	}
	
	public boolean getGPRSMonitorEnable() {
		return m_sharedPreferences.getBoolean(ENABLE_GPRS_DEVICE, true);
	}

	public boolean isFirstTimeUse() {
		return m_sharedPreferences.getBoolean(FIRST_TIME_USE, true);
	}

	public void setFirstTimeUse(boolean bEnable) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putBoolean(FIRST_TIME_USE, bEnable);
		editor.commit();
	}

	public boolean getWiFiMonitorEnable() {
		return m_sharedPreferences.getBoolean(ENABLE_WIFI_DEVICE, true);
	}

	public void setGPRSMonitorEnable(boolean bEnable) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putBoolean(ENABLE_GPRS_DEVICE, bEnable);
		editor.commit();
	}

	public void setWiFiMonitorEnable(boolean bEnable) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putBoolean(ENABLE_WIFI_DEVICE, bEnable);
		editor.commit();
	}

	public void setTrafficNotifyEnable(boolean isEnable) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putBoolean(TRAFFIC_NOTIFY_ENABLE, isEnable);
		editor.commit();
	}

	public boolean isTrafficNotifyEnable() {
		return m_sharedPreferences.getBoolean(TRAFFIC_NOTIFY_ENABLE, true);
	}

	public void setTrafficUpdateDuration(int value) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putInt(TRAFFIC_UPDATE_DURATION, value);
		editor.commit();
	}

	public int getTrafficUpdateDuration() {
		return m_sharedPreferences.getInt(TRAFFIC_UPDATE_DURATION, 60000);
	}

	public void setLastNotifyUpdateTime(long value) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putLong(LAST_NOTIFY_UPLIVE_TIME, value);
		editor.commit();
	}

	public long getLastNotifyUpdateTime() {
		return m_sharedPreferences.getLong(LAST_NOTIFY_UPLIVE_TIME, 60000);
	}
	
	public int getSettingPackageDay() {		
		return m_sharedPreferences.getInt(SETTING_PACKAGE_DAY, 1);
	}
	
	public void setSettingPackageDay(int nPackageDay) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putInt(SETTING_PACKAGE_DAY, nPackageDay);
		editor.commit();		
	}
	
	public long getSettingPackageLimit() {
		// Default is 30 * 1024 * 1024 = 31457280, which is 30 times NetTraffic.MB_MULTIPLES.
		return m_sharedPreferences.getLong(SETTING_PACKAGE_LIMIT, 30 * 1024 * 1024);
	}
	
	public void setSettingPackageLimit(long nPackageLimit) {	
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putLong(SETTING_PACKAGE_LIMIT, nPackageLimit);
		editor.commit();			
	}
	
	/**
	 * 
	 * @param iIndex 索引
	 * @return 80, 100, 120
	 */
	public int getReminQuota(int iIndex) {
		String strName = String.format(TRAFFICE_QUTOA_FORMAT, iIndex, "Data");
		// The default grows by 20 per index: index 0 gives 80, index 1 gives 100 and index 2 gives
		// 120. A stored value for that index overrides it.
		return m_sharedPreferences.getInt(strName, (20 * iIndex) + 80);
	}
	
	public void setReminQuota(int iIndex, int nQuotaData) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		String strName = String.format(TRAFFICE_QUTOA_FORMAT, iIndex, "Data");
		editor.putInt(strName, nQuotaData);
		editor.commit();
	}
	
	public boolean isEnableNetMonitor() {
		return m_sharedPreferences.getBoolean(ENABLE_NET_MONITOR, true);
	}
	
	public boolean getWizardEnable() {
		// Once a package day or limit has been stored, the wizard is turned off for good
		boolean bIsEnableWizard = m_sharedPreferences.getBoolean(ENABLE_WIZARD, true);		
		if (bIsEnableWizard) {
			// The absent-key defaults here are 0 and 1 rather than the getters' 1 and 31457280, so
			// they mark "never stored". For example, a stored limit of 31457280 makes lLimit != 1,
			// so the switch is written false and later calls return false.
			int nDay = m_sharedPreferences.getInt(SETTING_PACKAGE_DAY, 0);
			long lLimit = m_sharedPreferences.getLong(SETTING_PACKAGE_LIMIT, 1);
			if (nDay != 0 || lLimit != 1) {					
				// Persisting the decision lets later calls skip the check; the write also fires
				// the change listener and moves updateTime.
				setWizardEnable(false);
				bIsEnableWizard = false;
			}
		}
		
		return bIsEnableWizard;
	}
	
	public void setWizardEnable(boolean bEnable) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putBoolean(ENABLE_WIZARD, bEnable);
		editor.commit();
	}
	
	public long getAdjustMonthUsage() {
		// Calendar.MONTH runs from 0 for January to 11 for December. The stored month defaults to
		// 0 when absent.
		int nCurMonth = Calendar.getInstance().get(Calendar.MONTH);
		int nMontch = m_sharedPreferences.getInt(ADJUST_MONTH_USAGE_TIME, 0);
		// A mismatch means the amount was stored in another month. For example, stored in March
		// (2) and read in April (3): the amount is reset to 0 with April recorded, and 0 is
		// returned.
		if (nCurMonth != nMontch)
		{
			setAdjustMonthUsage(0);
			return 0;
		}
			
		return m_sharedPreferences.getLong(ADJUST_MONTH_USAGE, 0);
	}
	
	public void setAdjustMonthUsage(long lAdjustMonthUsage) {
		// Negative values are ignored and leave both the amount and its month unchanged. Each
		// accepted write stamps the current month, so the amount counts only for the month it was
		// set in.
		if (lAdjustMonthUsage >= 0)
		{
			SharedPreferences.Editor editor = m_sharedPreferences.edit();
			editor.putLong(ADJUST_MONTH_USAGE, lAdjustMonthUsage);
			
			int nCurMonth = Calendar.getInstance().get(Calendar.MONTH);
			editor.putInt(ADJUST_MONTH_USAGE_TIME, nCurMonth);
			editor.commit();
		}
	}
	
	public boolean isEnableStatusBar() {
		return m_sharedPreferences.getBoolean(ENABLE_SHOW_STATUS_BAR, false);
	}
	
	public void EnableStatusBar(boolean bShowStatusBar) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putBoolean(ENABLE_SHOW_STATUS_BAR, bShowStatusBar);
		editor.commit();
	}
	
	public int getShowRemindDlgCount() {
		return m_sharedPreferences.getInt(SHOW_REMIND_DLG_COUNT, 0);	
	}
	
	public void setShowRemindDlgCount(int nShowRemindDlgCount) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		
		editor.putInt(SHOW_REMIND_DLG_COUNT, nShowRemindDlgCount);
		editor.commit();
	}
	
	/**
	 * Stores a free-form string under the "debug" key, replacing the previous one.
	 */
	public void debug(String strDebugString) {
		SharedPreferences.Editor editor = m_sharedPreferences.edit();
		editor.putString("debug", strDebugString);		
		editor.commit();
	}
}
