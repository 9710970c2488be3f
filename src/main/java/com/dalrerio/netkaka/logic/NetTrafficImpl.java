/*
 * Samples the absolute byte counters in /proc/self/net/dev on a Timer and turns them into
 * per-device increments against the last sample held in the cache. It then persists the results
 * and runs the status-bar observers. initNetTraffic must run before updateTraffic or
 * startupMonitor, because checkEnableTrafficDevices dereferences the DeviceTrafficInfo slots that
 * it creates. The usage queries read totals from the cache; for RMNET0 they also derive a budget
 * and a percentage from the monthly GPRS surplus.
 */
package com.dalrerio.netkaka.logic;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.service.WidgetService;
import com.dalrerio.netkaka.util.DateFormatUtils;
import com.gfan.sdk.statistics.Collector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetTrafficImpl implements INetTraffic {
	private final Context m_context;
	/**
	 * Static, so startupMonitor or shutdownMonitor on any instance cancels the timer started by
	 * another.
	 */
	private static Timer timer;
	/**
	 * One slot per DeviceEnum, indexed by ordinal; the slots stay null until initNetTraffic fills
	 * them.
	 */
	protected DeviceTrafficInfo[] m_monitorDeviceInfo = new DeviceTrafficInfo[DeviceEnum.values().length];
	/**
	 * Day of month last seen by activieInfoStat; -1 makes the first tick always report.
	 */
	public int nCurDay = -1;
	protected ConfigManager m_configManager = null;
	protected ITrafficDataCache m_iTrafficDataCache = null;
	protected INotifyStatusBar  m_iNotifyStatusBar = null;  //状态栏操作基口

	protected ArrayList<IMonObserver> m_iMonObservers = new ArrayList<IMonObserver>();  //流量检测观察者数组

	public NetTrafficImpl(Context context)
	{
		m_context = context;
		m_configManager = ConfigManager.getInstanse(m_context);
		m_iTrafficDataCache = new TrafficDataCache(m_context);
	}
	public void initNetTraffic() {
		// 只是为了加载上次的缓存
		m_iTrafficDataCache.loadLastTrafficCache();
		// 初始化设备
		int nSize = m_monitorDeviceInfo.length;
		for (int i = 0; i < nSize; i++) {
			m_monitorDeviceInfo[i] = new DeviceTrafficInfo();
			m_monitorDeviceInfo[i].m_monitorDevice = DeviceEnum.values()[i];
		}
	}

	/**
	 * Clearing the observers means the next tick rebuilds the status-bar observer. Synchronized
	 * with callMonObservable, so a tick never sees the list cleared while it runs the observers.
	 */
	public synchronized void shutdownMonitor() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		m_iMonObservers.clear();
	}

	/**
	 * The previous timer is cancelled first, so repeated calls leave exactly one schedule. If
	 * neither GPRS nor WiFi monitoring is enabled, monitoring stays stopped. Each tick writes a
	 * sample before the widget and the observers run, so they see fresh data.
	 */
	public void startupMonitor() {
		shutdownMonitor();
		if (ensureEnableDevice()) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					updateTraffic();
					updateWidget();
					activieInfoStat();
					callMonObservable();
				}
			};
			// The first tick runs at once (delay 0), then repeats at the configured interval in
			// milliseconds.
			timer.schedule(task, 0, m_configManager.getTrafficUpdateDuration());

		}
	}
	private void updateWidget() {
		Intent dataInten = new Intent(m_context, WidgetService.class);
		m_context.startService(dataInten);
	}

	/**
	 * Date.getDate gives the day of month, so Collector.onResume runs on the first tick and again
	 * on the first tick after the day number changes.
	 */
	public void activieInfoStat() {
		Date date = new Date();
		if (date.getDate() != nCurDay) {
			nCurDay = date.getDate();
			Collector.onResume(m_context);
		}
	}
	public void checkEnableTrafficDevices() {
		// The flags are re-read on every sample, so a settings change takes effect on the next
		// tick without a restart.
		m_monitorDeviceInfo[DeviceEnum.WIFI0.ordinal()].m_bEnabled =m_configManager.getWiFiMonitorEnable();
		m_monitorDeviceInfo[DeviceEnum.RMNET0.ordinal()].m_bEnabled =m_configManager.getGPRSMonitorEnable();
	}
	private boolean ensureEnableDevice()
	{
		return m_configManager.getGPRSMonitorEnable() ||
		m_configManager.getWiFiMonitorEnable();
	}
	/**
	 * Worked example: a cached receive of 1000 and a new reading of 1500 gives 500. A new reading
	 * of 200 would go negative, so it is clamped to 0. A device with no cached sample contributes
	 * zero this tick.
	 */
	public  void updateTraffic()
	{
		try {
			checkEnableTrafficDevices();
			List<NetTraffic> netTraffics = readTraffic(m_monitorDeviceInfo);
			for (NetTraffic netTraffic : netTraffics) {
				DeviceEnum enDevice=netTraffic.getDevice();
	
				NetTraffic lastNetTraffic = m_iTrafficDataCache.getLastTrafficData(enDevice);
				if (null != lastNetTraffic) {
					m_iTrafficDataCache.setLastTrafficData(enDevice,netTraffic);
					// 在重启之后，要剔除第一个历史数据的总流量，相当于从零开始
					if ( (System.currentTimeMillis()-lastNetTraffic.getTime())  > SystemClock.elapsedRealtime()){
						/*work-around:重新开机后SystemClock.elapsedRealtime()重新让为0，并且再次累加，
						 *  这样就造成时间差肯定不一致，这种原因导致重开机后当个设备的流量计算不准，过滤掉
						 *  即可。
						 */
						netTraffic.setReceive(0);
						netTraffic.setTransmit(0);
						// continue skips updateTrafficIncrementData, so this reading only becomes
						// the new baseline and adds nothing.
						continue;
					}
					long receive = netTraffic.getReceive() - lastNetTraffic.getReceive();
					if (receive < 0){
						receive = 0;
					}
					netTraffic.setReceive(receive);
					long transmit = netTraffic.getTransmit() - lastNetTraffic.getTransmit();
					if (transmit < 0){
						transmit = 0;
					}
					netTraffic.setTransmit(transmit);
					netTraffic.setTotal(receive + transmit);
				} else {
					netTraffic.setReceive(0);
					netTraffic.setTransmit(0);
				}
				// The cache is fed the combined receive and transmit delta for this device.
				m_iTrafficDataCache.updateTrafficIncrementData(netTraffic.getTotal(),enDevice);
			}
			// Baselines are flushed and the list is persisted before it is cleared.
			m_iTrafficDataCache.flushLastTrafficCache();
			m_iTrafficDataCache.updateTrafficDao(netTraffics);
			netTraffics.clear();
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "fail to update net-traffic");
		}
	}
	/**
	 * Returns null for any usage type other than the three handled.
	 */
	public TrafficUsageItem QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum usagetype,DeviceEnum devcice)
	{
		TrafficUsageItem itemRetItem = null;
		switch(usagetype)
		{
		case USAGE_TYPE_TODAY:
			itemRetItem = GetThisTodayUsage(devcice);
			break;
		case USAGE_TYPE_WEEK:
			itemRetItem = GetThisWeekUsage(devcice);
			break;
		case USAGE_TYPE_MONTH:
			itemRetItem = GetThisMonthUsage(devcice);
			break;
		default:
			break;
		}
		return itemRetItem;
	}
	/**
	 * For RMNET0 the limit is usage plus surplus, i.e. the whole month's allowance: 300 used and
	 * 700 left gives a limit of 1000 and 30%. A limit of 0 reports 100%. Other devices get only
	 * lUsage.
	 */
	public TrafficUsageItem GetThisMonthUsage(DeviceEnum devcice) 
	{
		TrafficUsageItem trafficUsageItem = new TrafficUsageItem();
		trafficUsageItem.lUsage = m_iTrafficDataCache.getThisMonthTrafficUsage(devcice);
		if (devcice == DeviceEnum.RMNET0)
		{
			long lThisMonthUsageLeft = m_iTrafficDataCache.getThisMonthGPRSSurplus();
			trafficUsageItem.lLimit = trafficUsageItem.lUsage + lThisMonthUsageLeft;
			trafficUsageItem.lMonthLeft = trafficUsageItem.lLimit;
			if  (trafficUsageItem.lLimit == 0)
			{
				trafficUsageItem.lUsagePercent = 100;
			}
			else
			{
				trafficUsageItem.lUsagePercent = (int)(trafficUsageItem.lUsage * 100 / trafficUsageItem.lLimit);
			}
		}
		return trafficUsageItem;
	}
	
	/**
	 * Spreads the surplus plus today's usage over the days left until the charge day, times 7,
	 * capped at the surplus. Example: (600+40)*7/16 = 280; with 3 days left, 1493 is capped to
	 * 600.
	 */
	public TrafficUsageItem GetThisWeekUsage(DeviceEnum devcice) 
	{
		TrafficUsageItem trafficUsageItem = new TrafficUsageItem();
		trafficUsageItem.lUsage = m_iTrafficDataCache.getThisWeekTrafficUsage(devcice);
		if (devcice == DeviceEnum.RMNET0)
		{
			int nLeftDay = DateFormatUtils.GetDaysNextChargeDay(m_configManager.getSettingPackageDay());
			long lThisMonthUsageLeft = m_iTrafficDataCache.getThisMonthGPRSSurplus();
			trafficUsageItem.lLimit = (lThisMonthUsageLeft + m_iTrafficDataCache.getThisTodayTrafficUsage(DeviceEnum.RMNET0)) * 7 / nLeftDay;
			if (trafficUsageItem.lLimit > lThisMonthUsageLeft)
			{
				trafficUsageItem.lLimit = lThisMonthUsageLeft;
			}
			trafficUsageItem.lMonthLeft = lThisMonthUsageLeft + m_iTrafficDataCache.getThisTodayTrafficUsage(DeviceEnum.RMNET0);
			if (trafficUsageItem.lLimit == 0)
			{
				trafficUsageItem.lUsagePercent = 100;
			}
			else
			{
				trafficUsageItem.lUsagePercent = (int)(trafficUsageItem.lUsage * 100 / trafficUsageItem.lLimit);
			}
		}
		
		return trafficUsageItem;
	}
	
	/**
	 * Daily budget is today's usage plus the surplus divided by the days left: (50+950)/10 = 100,
	 * so 50 used shows 50%.
	 */
	public TrafficUsageItem GetThisTodayUsage(DeviceEnum devcice) 
	{	
		TrafficUsageItem trafficUsageItem = new TrafficUsageItem();
		trafficUsageItem.lUsage = m_iTrafficDataCache.getThisTodayTrafficUsage(devcice);
		if (devcice == DeviceEnum.RMNET0)
		{
			int nLeftDay = DateFormatUtils.GetDaysNextChargeDay(m_configManager.getSettingPackageDay());
			long lThisMonthUsageLeft = m_iTrafficDataCache.getThisMonthGPRSSurplus();
			trafficUsageItem.lLimit = (trafficUsageItem.lUsage + lThisMonthUsageLeft) / nLeftDay;

			trafficUsageItem.lMonthLeft = trafficUsageItem.lUsage + lThisMonthUsageLeft;
			if (0 == trafficUsageItem.lLimit)
				trafficUsageItem.lUsagePercent  = 100;
			else
				trafficUsageItem.lUsagePercent = (int)(trafficUsageItem.lUsage * 100 / trafficUsageItem.lLimit);
		}		
		return trafficUsageItem;
	}

	private final static String NetDevPath = "/proc/self/net/dev";

	/**
	 * Stops at end of file or once count equals the number of slots, disabled ones included. Each
	 * trimmed line goes to the first enabled device whose id prefixes it. Header lines match no id
	 * and are skipped.
	 */
	public static List<NetTraffic> readTraffic(DeviceTrafficInfo[] devices)
			throws IOException {

		BufferedReader br = new BufferedReader(new FileReader(NetDevPath), 128);

		int size = devices.length;
		List<NetTraffic> netTraffics = new ArrayList<NetTraffic>(size);		
		try {
			int count = 0;
			/*
			 * netTraffic.time 要取值远远比下面从文件解析获取所花费的时间长 因此放前面来取值 会更准确点
			 */
			final long time = System.currentTimeMillis();
			String str = null;
			while (null != (str = br.readLine()) && count < size) {
				str = str.trim();

				for (int i = 0; i < size; ++i) {
					final DeviceTrafficInfo device = devices[i];
					if (!device.m_bEnabled)
						continue;

					if (hasString(device.m_monitorDevice.deviceIds, str)) {
						// Splitting on runs of whitespace or colons puts the interface name in
						// column 0, received bytes in column 1 and transmitted bytes in column 9.
						// The limit of 11 leaves the remaining transmit fields joined in column
						// 10.
						String[] columns = str.split("[\\s:]+", 11);

						NetTraffic netTraffic = new NetTraffic();
						netTraffic.setTime(time);
						netTraffic.setDevice(device.m_monitorDevice);

						netTraffic.setReceive(Long.parseLong(columns[1]));
						netTraffic.setTransmit(Long.parseLong(columns[9]));

						count++;		
						netTraffics.add(netTraffic);
						break;
					}
				}
			}
		} finally {
			br.close();
		}		
		return netTraffics;
	}

	/**
	 * A prefix match, so one id matches every interface name that begins with it.
	 */
	private static boolean hasString(String[] array, String str) {
		int size = array.length;
		for (int i = 0; i < size; ++i) {
			if (str.startsWith(array[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new notifier is initialised with the cache, becomes the target of enableStatusBar and
	 * isEnableStatusBar, and is registered as an observer.
	 */
	public void initStatusBarObj(Context context,ITrafficDataCache iTrafficDataCache){
		NotifyStatusBarImpl  statusBarObj=new NotifyStatusBarImpl(context);   //新建状态栏对象
		m_iNotifyStatusBar=statusBarObj;
		m_iNotifyStatusBar.initNotifyStatusBar(iTrafficDataCache);		
		m_iMonObservers.add(statusBarObj);
	}
	/**
	 * An empty list, as on the first tick after start or after a shutdown, rebuilds the status-bar
	 * observer. Each non-null observer runs only when its check returns true.
	 */
	public synchronized void callMonObservable(){
		int nCount=m_iMonObservers.size();
		if(nCount==0){
			initStatusBarObj(m_context,m_iTrafficDataCache);  //测试方式,检测为0 强制修复一次
			nCount=m_iMonObservers.size();
		}
		for(int i=0;i<nCount;i++) {
			IMonObserver  iMonObserver=m_iMonObservers.get(i);
			if((iMonObserver!=null) && (iMonObserver.check())) {
				iMonObserver.run();
			}
		}	
	}
	/**
	 * Returns false until the first tick has created the notifier; before that, enableStatusBar is
	 * ignored.
	 */
	public boolean isEnableStatusBar()
	{
		return ((m_iNotifyStatusBar != null) ? m_iNotifyStatusBar.isEnableStatusBar() : false);
	}
	public void enableStatusBar(boolean bShow)
	{
		if (m_iNotifyStatusBar != null)
		{
			m_iNotifyStatusBar.enableStatusBar(bShow);
		}
	}

}
