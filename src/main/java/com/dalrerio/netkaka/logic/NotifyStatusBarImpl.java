/*
 * Keeps an ongoing status-bar notification showing the remaining mobile data and percent used, and
 * opens a reminder screen with vibration when usage crosses one of two configured percentage
 * thresholds. initNotifyStatusBar must run first, because it supplies the notification manager and
 * the cache that usage is read from. check() reloads the limit, usage and thresholds and decides
 * whether a reminder is due, and run() then draws and posts the notification. checkRemind marks a
 * level as due by setting m_nRemmin1st or m_nRemmin2nd to 0. setStatusBarViewData consumes that
 * mark by setting it to 1, and saves a dialog count through ConfigManager.
 */
package com.dalrerio.netkaka.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.RemindActivity;

public class NotifyStatusBarImpl implements INotifyStatusBar, IMonObserver {
	protected Context  m_context = null;
	protected ConfigManager   m_configManager = null;
	protected ITrafficDataCache m_iTrafficDataCache = null;
	protected NotificationManager   m_notificationMgrManager = null;
	final protected int m_nStatusBarId = R.id.setting_show_status_bar_icon;
	protected boolean m_bShowStatusBar = false;
	protected long  m_lTrafficQutoa = 0;//总流量
	protected long  m_lTrafficUsage = 0;//记录流量使用
	/**
	 * Percent of the limit used, held in a float but always a whole number, because
	 * loadReminSetting computes it with long division.
	 */
	float  m_fPercentQutota = 0;//流量使用完比例
	//gprs参数
	protected int   m_nPercentQuota1st = 15;   //gprs使用第一级警告
	protected int   m_nPercentQuota2nd = 40;   //gprs使用第二级警告
	/**
	 * Set only by checkRemind, when a threshold is newly reached; it selects the reminder branch
	 * in setStatusBarViewData and makes notifyStatusBar cancel the notification before re-posting
	 * it.
	 */
	protected boolean m_bRemindBoolean = false;
	/**
	 * Per-level reminder state: -1 means not yet reached, 0 means due to be shown, 1 means
	 * handled.
	 */
	protected int     m_nRemmin1st = -1;
	protected int     m_nRemmin2nd = -1;
	/**
	 * Created once on first use and reused; each refresh rewrites its RemoteViews in place.
	 */
	protected Notification  m_notifyStatusBar = null;
	/**
	 * Fetched only when a reminder is drawn, so enableStatusBar(false) can stop a vibration only
	 * after one has started.
	 */
	protected Vibrator      m_vibrator = null;

	public  NotifyStatusBarImpl(Context context) {
		m_context = context;
		m_configManager = ConfigManager.getInstanse(m_context);
	}
	
	@Override
	public void  initNotifyStatusBar(ITrafficDataCache iTrafficDataCache) {
		m_iTrafficDataCache = iTrafficDataCache;
		m_notificationMgrManager = (NotificationManager) m_context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	@Override
	public Boolean  check() {
		Boolean bCheck = false;
		if(m_configManager.isEnableStatusBar()){
			bCheck = loadReminSetting() | checkRemind();
		}
		return bCheck;
	}
	
	@Override
	public  Boolean  run() {
		return notifyStatusBar();
	}

	/**
	 * Usage is derived as limit minus surplus; with TrafficDataCache the surplus never drops below
	 * 0, so usage tops out at the limit. A zero cache leaves usage at 0.
	 */
	protected boolean loadReminSetting(){
		boolean bChange = false;
		long lTrafficQutoa = m_configManager.getSettingPackageLimit();
		long lTrafficUsage = 0;
		if(m_iTrafficDataCache!= null){
			lTrafficUsage = lTrafficQutoa - m_iTrafficDataCache.getThisMonthGPRSSurplus();
		}
		int nPercentQuota1st = m_configManager.getReminQuota(0);
		int nPercentQuota2nd = m_configManager.getReminQuota(1);
		// Any change in limit, usage or thresholds resets the saved dialog count, so reminder
		// dialogs may appear again. A new instance (limit still 0) keeps the count an earlier one
		// saved.
		if(m_lTrafficQutoa != lTrafficQutoa 
			|| m_lTrafficUsage != lTrafficUsage
			|| m_nPercentQuota1st != nPercentQuota1st
			|| m_nPercentQuota2nd != nPercentQuota2nd){
			bChange = true;
			if(m_lTrafficQutoa != 0){
				m_configManager.setShowRemindDlgCount(0);
			}
		}
		m_lTrafficQutoa = lTrafficQutoa;
		m_lTrafficUsage = lTrafficUsage;
		m_nPercentQuota1st = nPercentQuota1st;
		m_nPercentQuota2nd = nPercentQuota2nd;
		// Long multiply-then-divide before the float conversion: usage 250 of 1000 gives
		// 25000/1000 = 25, and usage 999 gives 99, truncated.
		m_fPercentQutota = m_lTrafficUsage*100/m_lTrafficQutoa;
		return bChange;
	}
	/**
	 * Each level fires once. With thresholds 15/40, 20% sets the first level due. 25% later does
	 * nothing because m_nRemmin1st is no longer -1. 45% fires the second level and marks the first
	 * handled, so falling back below 40 cannot fire the first level again.
	 */
	protected boolean checkRemind(){
		int nPercentQutota = (int) m_fPercentQutota;
		// Cleared on every check, so a reminder is drawn only by the run that follows the check
		// that found it.
		m_bRemindBoolean = false;
		if(nPercentQutota >= m_nPercentQuota1st && nPercentQutota < m_nPercentQuota2nd
			&& m_nRemmin1st == -1){
			m_nRemmin1st = 0;
			m_nRemmin2nd = -1;
			m_bRemindBoolean = true;
		}else if (nPercentQutota >= m_nPercentQuota2nd && nPercentQutota < 200
			&& m_nRemmin2nd == -1){
			m_nRemmin1st = 1;
			m_nRemmin2nd = 0;
			m_bRemindBoolean = true;
		}
		return m_bRemindBoolean;
	}
	
	/**
	 * Reposts under the same id every time; if the notification is already shown or a reminder is
	 * due, it is cancelled first. Always returns true and marks the notification as shown.
	 */
	protected Boolean notifyStatusBar() {
		if (m_notifyStatusBar == null) {
			m_notifyStatusBar = createNotification();
		}
		
		setStatusBarViewData(m_notifyStatusBar, m_notifyStatusBar.contentView);
		
		if(m_bShowStatusBar || m_bRemindBoolean){
			m_notificationMgrManager.cancel(R.id.setting_show_status_bar_icon);
		}
		
		m_notificationMgrManager.notify(R.id.setting_show_status_bar_icon, m_notifyStatusBar);
		m_bShowStatusBar = true;
		return true;
	}

	/**
	 * Builds an ongoing notification that cannot be cleared; tapping it opens MainActivity. The
	 * PendingIntent request code reuses the title string resource id.
	 */
	private Notification createNotification() {
		Notification notification = new Notification();
		Intent intent = new Intent(m_context,MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(m_context,
			R.string.status_bar_notify_title, intent, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		notification.contentIntent = contentIntent;
		notification.tickerText = m_context.getString(R.string.status_bar_notify_title);
		notification.icon = R.drawable.logo;
		notification.contentView = new RemoteViews(m_context.getPackageName()
				, R.layout.net_traffic_notify_status_bar_layout);// create Status Bar View elem;
		
		return notification;
	}

	private void setStatusBarViewData(Notification notification,
			RemoteViews remoteView) {
		String titleString = null;
		remoteView.setImageViewResource(R.id.statusBarIcon, R.drawable.logo);
		// Remaining = limit minus usage, formatted for display, e.g. 1000 - 250 = 750 units.
		String strRemain = NetTraffic.FormatTrafficText(m_lTrafficQutoa - m_lTrafficUsage);
		if(!m_bRemindBoolean){
			titleString = m_context.getString(R.string.status_bar_notify_txt, strRemain, m_fPercentQutota);
			remoteView.setTextColor(R.id.trafficTitle, Color.BLACK);
		}else{
			m_vibrator = (Vibrator) m_context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
			// The first-level dialog is skipped when the saved count is already 1. In that case,
			// or when the second-level check also fails, the plain black text is drawn instead.
			if(m_nRemmin1st == 0
				&& 1 != m_configManager.getShowRemindDlgCount()){
				titleString = m_context.getString(R.string.status_bar_notify_1st_txt, strRemain, m_fPercentQutota);
				remoteView.setTextColor(R.id.trafficTitle, Color.BLUE);
				Intent i = new Intent(m_context, RemindActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NO_HISTORY);
				// Extras carry the level (1 or 2), the percent and the formatted remaining amount
				// to RemindActivity.
				i.putExtra("RemindTimes", 1);
				i.putExtra("RemindPercent", m_fPercentQutota);
				i.putExtra("RemindLefeMb", strRemain);
				m_context.startActivity(i);
				m_vibrator.vibrate(1000);
				// At 100% or more the count is not saved, so a later instance whose limit or usage
				// changes can show the dialog again.
				if(m_fPercentQutota < 100){
					m_configManager.setShowRemindDlgCount(1);
				}
				// Marks the first level handled, so a redraw without a new check shows the plain
				// text.
				m_nRemmin1st = 1;
			}else if(m_nRemmin2nd == 0
				&& 2 != m_configManager.getShowRemindDlgCount()){
				titleString = m_context.getString(R.string.status_bar_notify_2nd_txt, strRemain, m_fPercentQutota);
				remoteView.setTextColor(R.id.trafficTitle, Color.RED);
				Intent i = new Intent(m_context, RemindActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("RemindTimes", 2);
				i.putExtra("RemindPercent", m_fPercentQutota);
				i.putExtra("RemindLefeMb", strRemain);
				m_context.startActivity(i);
				m_vibrator.vibrate(2000);
				if(m_fPercentQutota < 100){
					m_configManager.setShowRemindDlgCount(2);
				}
				m_nRemmin2nd = 1;
			}else{
				// No reminder is due now, e.g. a redraw after one was handled: the plain text.
				titleString = m_context.getString(R.string.status_bar_notify_txt, strRemain, m_fPercentQutota);
				remoteView.setTextColor(R.id.trafficTitle, Color.BLACK);
			}
		}
		remoteView.setTextViewText(R.id.trafficTitle, titleString);
		// Progress maximum is 100, matching the whole-number percent.
		remoteView.setProgressBar(R.id.trafficProgress, 100, (int)m_fPercentQutota, false);
	}
	
	@Override
	public void enableStatusBar(boolean bShow){
		if(bShow){
			loadReminSetting();
			notifyStatusBar();//update right now
		}else if(m_bShowStatusBar){
			m_notificationMgrManager.cancel(R.id.setting_show_status_bar_icon);
			if(m_vibrator != null){
				m_vibrator.cancel();
			}
			m_bShowStatusBar = false;
		}
		m_configManager.EnableStatusBar(bShow);
	}
	@Override
	public boolean isEnableStatusBar()
	{
		return m_bShowStatusBar;
	}
}
