/*
 * Shows mobile-data and Wi-Fi traffic for today, this week and this month, and lets the user
 * toggle Wi-Fi and mobile data from two switches. onCreate looks up the views and attaches click
 * listeners, and onResume redraws every figure and switch state from LogicFactory, APNUtils and
 * ConfigManager. Tapping a figure stores a ReportQueryParam in Global and switches to the report
 * list. Each toggle runs on a worker thread that posts a start message and then a result message
 * to a Handler, which shows and dismisses a progress dialog on the UI thread.
 */
package com.dalrerio.netkaka.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.logic.TrafficUsageItem;
import com.dalrerio.netkaka.logic.TrafficUsageItem.UsageTypeEnum;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.model.ReportQueryParam;
import com.dalrerio.netkaka.util.APNUtils;
import com.dalrerio.netkaka.util.DateFormatUtils;

public class HomeActivity extends BaseActivity
{	
	private ToggleButton m_btnWifi;
	private ToggleButton m_btnData;
	private TextView m_tvPackageLeftDay;
	private TextView m_tvDataTitle, m_tvWifiTitle;
	private TextView m_tvDataTodayValue, m_tvDataWeekValue, m_tvDataMonthValue;
	private TextView m_tvWifiTodayValue, m_tvWifiWeekValue, m_tvWifiMonthValue;
	private TextView m_tvDataTodayPercentValue, m_tvDataWeekPercentValue, m_tvDataMonthPercentValue;
	private ImageView m_imgViewDataToday, m_imgViewDataThisWeek, m_imgViewDataThisMonth;
	private ImageView m_imgViewWifiToday, m_imgViewWifiThisWeek, m_imgViewWifiThisMonth;
	private RelativeLayout m_rLayFirstTimeSetting;
	
	/**
	 * Declared here but the toggle flows below keep their own dialog inside each Handler.
	 */
	protected ProgressDialog m_processDlg = null;
	/**
	 * Set by RefashUI from the SIM network type; true when the data title chosen is the 3G one.
	 */
	protected boolean m_bIs3G = false;
	
	/**
	 * Read once in InitUiData, so the data title follows that value until the activity is created
	 * again.
	 */
	private int m_nNetworkType;
	/**
	 * Source of the package day and the wizard flag; RefashUI and the report listeners read it, so
	 * it must be set before either runs.
	 */
	private ConfigManager m_configManage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.main);
		// Runs after setContentView so the base class sees the inflated layout; InitUiData also
		// needs the layout in place, or every findViewById returns null.
		super.onCreateActivity(this, 1);
		
		InitUiData();		
		
		SetActivityTitle(getString(R.string.navigate_bar_txt_home));
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Redraws on each return to the foreground, so switch states and counters pick up changes
		// made outside this screen.
		RefashUI();
	}
	
	/**
	 * Caches every view from R.layout.main, fetches the ConfigManager instance and the network
	 * type, then wires the click listeners.
	 */
	protected void InitUiData()
	{		
		m_btnWifi = (ToggleButton)findViewById(R.id.btn_wifi);
		m_btnData = (ToggleButton)findViewById(R.id.btn_egde);
		m_tvPackageLeftDay = (TextView)findViewById(R.id.main_package_left_day);
		m_tvDataTitle = (TextView)findViewById(R.id.main_data_title);
		m_tvWifiTitle = (TextView)findViewById(R.id.main_wifi_title);
		m_tvDataTodayValue = (TextView)findViewById(R.id.main_traffice_data_today_value);
		m_tvDataWeekValue = (TextView)findViewById(R.id.main_traffice_data_week_value);
		m_tvDataMonthValue = (TextView)findViewById(R.id.main_traffice_data_month_value);
		m_tvDataTodayPercentValue = (TextView)findViewById(R.id.main_traffice_data_today_percent_value);
		m_tvDataWeekPercentValue = (TextView)findViewById(R.id.main_traffice_data_week_percent_value);
		m_tvDataMonthPercentValue = (TextView)findViewById(R.id.main_traffice_data_month_percent_value);
		m_tvWifiTodayValue = (TextView)findViewById(R.id.main_traffice_wifi_today_value);
		m_tvWifiWeekValue = (TextView)findViewById(R.id.main_traffice_wifi_week_value);
		m_tvWifiMonthValue = (TextView)findViewById(R.id.main_traffice_wifi_month_value);
		
		m_imgViewDataToday = (ImageView)findViewById(R.id.main_traffice_data_today_cur);
		m_imgViewDataThisWeek = (ImageView)findViewById(R.id.main_traffice_data_week_cur);
		m_imgViewDataThisMonth = (ImageView)findViewById(R.id.main_traffice_data_month_cur);
		m_imgViewWifiToday = (ImageView)findViewById(R.id.main_traffice_wifi_today_cur);
		m_imgViewWifiThisWeek = (ImageView)findViewById(R.id.main_traffice_wifi_week_cur);
		m_imgViewWifiThisMonth = (ImageView)findViewById(R.id.main_traffice_wifi_month_cur);
		
		m_rLayFirstTimeSetting = (RelativeLayout)findViewById(R.id.main_cur_need_setting_firsttime);
			
		// 配置管理类
		m_configManage = ConfigManager.getInstanse(this);
		
		// 当前网络类型
		m_nNetworkType = LogicFactory.readSIMCardNetworkType();
		
		// Called last because each listener setup null-checks the field it attaches to; called
		// earlier, no listener would be attached.
		setComponentsListener();
	}
	
	/**
	 * Fills the screen top to bottom: switch states, data title, three data rows with usage, limit
	 * and percent, the remaining-allowance line, three Wi-Fi rows, then the first-time setup
	 * banner. A null query result leaves that row's previous text as it is.
	 */
	protected void RefashUI()
	{	
		// 显示开关状态
		SetSwitchWifiState(LogicFactory.isWifiConnect());
		// Data is shown as on when either a GPRS connection exists or APNUtils reports the APN
		// enabled, the same test dealDataState uses before and after toggling.
		SetSwitch3GState(LogicFactory.isGPRSConnect() || APNUtils.checkApnEnabled(HomeActivity.this.getContentResolver()));
		
		// 显示时间距离下一次冲包的天数
		int nLeftDay = 0;
		// Days until the next charge day, counted from the package day stored in the settings.
		nLeftDay = DateFormatUtils.GetDaysNextChargeDay(m_configManage.getSettingPackageDay()); 
		
		String strDataValue;
		long lLimit = 0, lUsage = 0;
		
		// 数据流量title
		String strDataTitleString;
		// A network type of 5 or more picks the 3G title; any lower value picks the 2G one.
		if( m_nNetworkType >= 5 )
		{
			strDataTitleString = getString(R.string.setting_traffice_swtich_3g);
			m_bIs3G = true;
		}
		else
		{
			strDataTitleString = getString(R.string.setting_traffice_swtich_2g);
			m_bIs3G = false;
		}
		m_tvDataTitle.setText(strDataTitleString);
		
		// Wifi流量title
		m_tvWifiTitle.setText(getString(R.string.setting_traffice_swtich_wifi));
		
		// 数据流量- 今天
		TrafficUsageItem itemUsage = LogicFactory.getNetTrafficLogic(this).QueryTrafficUsage(UsageTypeEnum.USAGE_TYPE_TODAY, DeviceEnum.RMNET0);
		// Each data row is written as "usage / limit", and the percent text comes from the item's
		// own lUsagePercent rather than being computed here.
		if( null != itemUsage )
		{
			lUsage = itemUsage.lUsage;
			lLimit = itemUsage.lLimit;
			strDataValue = String.format("%s / %s", NetTraffic.FormatTrafficText(lUsage), NetTraffic.FormatTrafficText(lLimit));
			m_tvDataTodayValue.setText(strDataValue);
			m_tvDataTodayPercentValue.setText( String.format(getString(R.string.main_traffice_value_format), itemUsage.lUsagePercent));
		}
		
		// 数据流量- 本周
		itemUsage = LogicFactory.getNetTrafficLogic(this).QueryTrafficUsage(UsageTypeEnum.USAGE_TYPE_WEEK, DeviceEnum.RMNET0);
		if( null != itemUsage )
		{
			lUsage = itemUsage.lUsage;
			lLimit = itemUsage.lLimit;
			strDataValue = String.format("%s / %s", NetTraffic.FormatTrafficText(lUsage), NetTraffic.FormatTrafficText(lLimit));
			m_tvDataWeekValue.setText(strDataValue);
			m_tvDataWeekPercentValue.setText( String.format(getString(R.string.main_traffice_value_format), itemUsage.lUsagePercent));
		}
		
		// 数据流量- 本月
		itemUsage = LogicFactory.getNetTrafficLogic(this).QueryTrafficUsage(UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.RMNET0);
		if( null != itemUsage )
		{
			lUsage = itemUsage.lUsage;
			lLimit = itemUsage.lLimit;
			strDataValue = String.format("%s / %s", NetTraffic.FormatTrafficText(lUsage), NetTraffic.FormatTrafficText(lLimit));
			m_tvDataMonthValue.setText(strDataValue);
			m_tvDataMonthPercentValue.setText( String.format(getString(R.string.main_traffice_value_format), itemUsage.lUsagePercent));
		}
		
		// lUsage and lLimit still hold the values from the last data query that returned non-null,
		// normally the month. Raising the limit to the usage clamps the remainder at zero: 1.2 GB
		// used of a 1 GB limit shows 0 rather than a negative amount.
		if( lUsage > lLimit)
		{
			lLimit = lUsage;
		}
		// The remaining allowance is limit minus usage after the clamp, e.g. 300 MB used of 1 GB
		// gives 700 MB, shown together with nLeftDay in the main_package_day_left format.
		m_tvPackageLeftDay.setText(String.format(getString(R.string.main_package_day_left), NetTraffic.FormatTrafficText( Math.abs(lLimit - lUsage))
											, nLeftDay));
		


		// 无线流量- 今天
		itemUsage = LogicFactory.getNetTrafficLogic(HomeActivity.this).QueryTrafficUsage(UsageTypeEnum.USAGE_TYPE_TODAY, DeviceEnum.WIFI0);
		if( null != itemUsage )
		{
			lUsage = itemUsage.lUsage;					
			strDataValue = String.format("%s", NetTraffic.FormatTrafficText(lUsage));
			m_tvWifiTodayValue.setText(strDataValue);
		}
		
		// 无线流量- 本周
		itemUsage = LogicFactory.getNetTrafficLogic(HomeActivity.this).QueryTrafficUsage(UsageTypeEnum.USAGE_TYPE_WEEK, DeviceEnum.WIFI0);
		if( null != itemUsage )
		{
			lUsage = itemUsage.lUsage;					
			strDataValue = String.format("%s", NetTraffic.FormatTrafficText(lUsage));
			m_tvWifiWeekValue.setText(strDataValue);
		}

		// 无线流量- 本月
		itemUsage = LogicFactory.getNetTrafficLogic(HomeActivity.this).QueryTrafficUsage(UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.WIFI0);
		if( null != itemUsage )
		{
			lUsage = itemUsage.lUsage;					
			strDataValue = String.format("%s", NetTraffic.FormatTrafficText(lUsage));
			m_tvWifiMonthValue.setText(strDataValue);
		}
		
		// 是否需要显示配置第一次开机的引导界面
		if( m_configManage.getWizardEnable() )
		{
			// Only the visibility is set here; the other branch collapses the banner by setting
			// its height to zero instead of changing visibility.
			m_rLayFirstTimeSetting.setVisibility(RelativeLayout.VISIBLE);
		}
		else
		{
			// Zero height hides the banner while keeping it in the layout.
			ViewGroup.LayoutParams layout = m_rLayFirstTimeSetting.getLayoutParams();
			layout.height = 0;
			m_rLayFirstTimeSetting.setLayoutParams(layout);
		}
	}
	
	/**
	 * Attaches one listener per switch, per report image and to the setup banner. The report
	 * listeners differ only in date range, the detail flag and the device.
	 */
	private void setComponentsListener()
	{		
		// wifi on/off btn
		if(m_btnWifi != null )
		{
			m_btnWifi.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dealWifiState();
				}
			});
		}
		
		// data on/off btn
		if( m_btnData != null ) 
		{
			m_btnData.setOnClickListener(new OnClickListener()  {
				public void onClick(View v) {	
					dealDataState();
				}
			});
		}
		
		// data - today check detail
		if( m_imgViewDataToday != null )
		{
			m_imgViewDataToday.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Today's report uses the current day as both start and end, and only the two
					// "today" listeners set bIsDetal.
					ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
					reportQueryParam.strStartDate	= DateFormatUtils.getCurDay();
					reportQueryParam.strEndDate	= reportQueryParam.strStartDate;
					reportQueryParam.bIsDetal		= true;
					Global.setReportQueryParam(reportQueryParam);
					// Every navigation from this screen sets the wizard parent to 1 before
					// switching activities.
					Global.setWizardParent(1);
					ActivityManager.SwitchReportListActivity();
				}
			});
		}
		
		// data - this week check detail
		if( m_imgViewDataThisWeek != null )
		{
			m_imgViewDataThisWeek.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// The week range is derived from the package day; element 0 is the start date
					// and element 1 the end date.
					String []strWeekRange = DateFormatUtils.getRangeOfThisWeekEndToday(m_configManage.getSettingPackageDay());
					ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
					reportQueryParam.strStartDate	= strWeekRange[0];
					reportQueryParam.strEndDate	= strWeekRange[1];
					Global.setReportQueryParam(reportQueryParam);
					Global.setWizardParent(1);
					ActivityManager.SwitchReportListActivity();
				}
			});
		}
		
		// 首次配置
		if( m_rLayFirstTimeSetting != null)
		{
			m_rLayFirstTimeSetting.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The setup banner opens the wizard directly and stores no query parameters.
					Global.setWizardParent(1);
					ActivityManager.SwitchWizardActivity();
				}
			});
		}
		
		// data - this month check detail
		if( m_imgViewDataThisMonth != null )
		{
			m_imgViewDataThisMonth.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String []strMonthRange = DateFormatUtils.getRangeOfThisMonthEndToday(m_configManage.getSettingPackageDay());
					ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
					reportQueryParam.strStartDate	= strMonthRange[0];
					reportQueryParam.strEndDate	= strMonthRange[1];
					Global.setReportQueryParam(reportQueryParam);
					Global.setWizardParent(1);
					ActivityManager.SwitchReportListActivity();
				}
			});
		}
		
		// wifi - today check detail
		if( m_imgViewWifiToday != null )
		{
			m_imgViewWifiToday.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
					reportQueryParam.strStartDate	= DateFormatUtils.getCurDay();
					reportQueryParam.strEndDate	= reportQueryParam.strStartDate;
					reportQueryParam.bIsDetal		= true;
					// The Wi-Fi listeners set deviceEnum to WIFI0; the data listeners leave it at
					// whatever the ReportQueryParam constructor gives.
					reportQueryParam.deviceEnum	= DeviceEnum.WIFI0;
					Global.setReportQueryParam(reportQueryParam);
					Global.setWizardParent(1);
					ActivityManager.SwitchReportListActivity();
				}
			});
		}
		
		// wifi - this week check detail
		if( m_imgViewWifiThisWeek != null )
		{
			m_imgViewWifiThisWeek.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String []strWeekRange = DateFormatUtils.getRangeOfThisWeekEndToday(m_configManage.getSettingPackageDay());
					ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
					reportQueryParam.strStartDate	= strWeekRange[0];
					reportQueryParam.strEndDate	= strWeekRange[1];
					reportQueryParam.deviceEnum	= DeviceEnum.WIFI0;
					Global.setReportQueryParam(reportQueryParam);
					Global.setWizardParent(1);
					ActivityManager.SwitchReportListActivity();
				}
			});
		}
		
		// wifi - this month check detail
		if( m_imgViewWifiThisMonth != null )
		{
			m_imgViewWifiThisMonth.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String []strMonthRange = DateFormatUtils.getRangeOfThisMonthEndToday(m_configManage.getSettingPackageDay());
					ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
					reportQueryParam.strStartDate	= strMonthRange[0];
					reportQueryParam.strEndDate	= strMonthRange[1];
					reportQueryParam.deviceEnum	= DeviceEnum.WIFI0;
					Global.setReportQueryParam(reportQueryParam);
					Global.setWizardParent(1);
					ActivityManager.SwitchReportListActivity();
				}
			});
		}
	}
	
	private void SetSwitchWifiState(boolean bWifi)
	{
		m_btnWifi.setChecked(bWifi);
	}
	
	private void SetSwitch3GState(boolean bData)
	{
		m_btnData.setChecked(bData);
	}
	
	/**
	 * Toggles Wi-Fi off the UI thread. The worker reads the state, posts message 1, flips the
	 * connection, waits 2000 ms, reads the state again and posts message 2. If the state did not
	 * change, arg2 is 1 and a failure toast appears.
	 */
	protected void dealWifiState()
	{
		// Built without a Looper argument, so it binds to the calling thread's looper; called from
		// a click, that is the main thread, where dialogs and views may be touched.
		Handler handler = new Handler() {
			protected ProgressDialog m_dlgDialog = null;
			@Override
            public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
				// 开始提示框	  arg1:操作前Wifi开关状态 (1:正在关闭， 0：正在打开)
				case 1:
					if( 1 == msg.arg1 )
					{
						// The dialog is stored in the Handler's field so message 2 can dismiss it.
						// Both messages come from one thread to one Handler, so message 1 is
						// always handled first.
						m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(),"Wifi开关", HomeActivity.this.getString(R.string.main_setting_closing), true);
					}
					else
					{
						m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(),"Wifi开关", HomeActivity.this.getString(R.string.main_setting_openning), true);
					}
					
					break;
				// 关闭提示框， 设置当前开关状态	 arg1:当前Wifi开关状态 arg2:是否操作失败
				case 2:
					// The switch shows the state read after the delay, even when the toggle
					// failed.
					HomeActivity.this.SetSwitchWifiState(msg.arg1 != 0);
					m_dlgDialog.dismiss();
					if( msg.arg2 == 1 )
					{
						Toast.makeText(getApplicationContext(),"Wifi" + HomeActivity.this.getString(R.string.main_setting_open_close_fail), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
            }
		};
        
		new Thread() {
            public void run() {
            	// arg1 of message 1 records the state before the change: 1 means connected, so the
            	// "closing" text is shown.
            	boolean bWifiState = LogicFactory.isWifiConnect();
            	// 开启提示框
            	Message msg = new Message();
            	msg.what = 1;
            	msg.arg1 = bWifiState ? 1 : 0;
            	handler.sendMessage(msg);
            	
            	// 操作
            	if( bWifiState )
            	{
            		LogicFactory.closeWifiConnect();
            	}
            	else
            	{
            		LogicFactory.openWifiConnect();
            	}
            	
            	// 延时
            	try {
					// A fixed wait before rechecking; an interrupt only prints the trace and the
					// recheck still runs.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	
            	// 关闭提示框
            	boolean bWifiStateNow = LogicFactory.isWifiConnect();
            	Message resultMsg = new Message();
            	resultMsg.what = 2;
            	resultMsg.arg1 = bWifiStateNow ? 1 : 0;
            	// Example: Wi-Fi was connected (1), closeWifiConnect ran, and after 2000 ms it is
            	// still connected (1). The states match, so arg2 is 1 and the switch stays checked
            	// with a failure toast.
            	if(bWifiStateNow == bWifiState)
            	{
            		resultMsg.arg2 = 1;
            	}
            	else
            	{
            		resultMsg.arg2 = 0;
            	}
            	handler.sendMessage(resultMsg);
            }
        }.start();
	}
	
	/**
	 * Same flow as dealWifiState for mobile data, but the change is made through the APN settings
	 * via APNUtils and the recheck waits 1500 ms.
	 */
	protected void dealDataState()
	{
		Handler dataHandler = new Handler() 
		{
			protected ProgressDialog m_dlgDialog = null;
			@Override
            public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
				// 开始提示框	  arg1:操作前数据开关状态 (1:正在关闭， 0：正在打开)
				case 1:
					if( 1 == msg.arg1 )
					{
						m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(),"3G/GPRS开关", HomeActivity.this.getString(R.string.main_setting_closing), true);
					}
					else
					{
						m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(),"3G/GPRS开关", HomeActivity.this.getString(R.string.main_setting_openning), true);
					}
					
					break;
				// 关闭提示框， 设置当前开关状态	 arg1:当前数据开关状态 arg2:是否操作失败
				case 2:
					HomeActivity.this.SetSwitch3GState(msg.arg1 != 0);
					m_dlgDialog.dismiss();
					if( msg.arg2 == 1 )
					{
						Toast.makeText(getApplicationContext(),"3G/GPRS" + HomeActivity.this.getString(R.string.main_setting_open_close_fail), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
            }
		};
		
		new Thread() {
            public void run() {
            	boolean bDataState = false;
            	// Treats data as on if either GPRS is connected or the APN is enabled, so closing
            	// is chosen when only one of them holds.
            	if( LogicFactory.isGPRSConnect() || APNUtils.checkApnEnabled(HomeActivity.this.getContentResolver()) )
            	{
            		bDataState = true;
            	}
            	// 开启提示框
            	Message msg = new Message();
            	msg.what = 1;
            	msg.arg1 = bDataState ? 1 : 0;
            	dataHandler.sendMessage(msg);
            	
            	// 操作
            	if( bDataState )
            	{
            		// The content resolver is used from the worker thread; the dialog and switch
            		// updates stay in dataHandler.
            		APNUtils.closeAPN(HomeActivity.this.getContentResolver());
            	}
            	else
            	{
            		APNUtils.openAPN(HomeActivity.this.getContentResolver());
            	}
            	
            	// 延时
            	try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
            	// 关闭提示框 
            	boolean bDataStateNow = false;
            	if( LogicFactory.isGPRSConnect() || APNUtils.checkApnEnabled(HomeActivity.this.getContentResolver()) )
            	{
            		bDataStateNow = true;
            	}
            	Message resultMsg = new Message();
            	resultMsg.what = 2;
            	resultMsg.arg1 = bDataStateNow ? 1 : 0;
            	// No change after the wait counts as failure. Example: data off (0), openAPN ran,
            	// still off (0), so arg2 is 1, the switch stays unchecked and the 3G/GPRS failure
            	// toast appears.
            	if( bDataStateNow == bDataState )
            	{
            		resultMsg.arg2 = 1;
            	}
            	else
            	{
            		resultMsg.arg2 = 0;
            	}
            	dataHandler.sendMessage(resultMsg);
            }
        }.start();
	}
}
