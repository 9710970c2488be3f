/*
 * Hosts the app's tabbed main screen: other activities run embedded inside a scroll view, and a
 * navigation bar selects which one is shown. On the first launch it records a starting set of
 * traffic readings for every monitored device before any services start. Tab changes from the
 * navigation bar, the hardware menu key and other screens all go through one switch routine. That
 * routine rebuilds the content only when the tab id changes, and m_nCurActivityId records the tab
 * that is currently shown.
 */
package com.dalrerio.netkaka.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.DeviceTrafficInfo;
import com.dalrerio.netkaka.logic.ITrafficDataCache;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.logic.NetTrafficImpl;
import com.dalrerio.netkaka.logic.TrafficDataCache;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.ui.ctrl.NavigateBar;

import java.io.IOException;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup implements View.OnClickListener{
	/**
	 * Background bitmap for the main layout, kept as a field after initUiData sets it.
	 */
	BitmapDrawable m_drawable = null;
	RelativeLayout m_layMainWindows = null;
	/**
	 * Container that holds the decor view of whichever embedded activity is showing; it is emptied
	 * before each new one is added.
	 */
	ScrollView m_containerView = null;
	/**
	 * Id of the tab currently shown (1 to 4); -1 means no tab is shown, so the next switch to any
	 * tab rebuilds the content.
	 */
	int m_nCurActivityId = -1;
	
	/**
	 * Runs only while the config reports first use, and clears that flag afterwards even if
	 * reading the counters threw, so the baseline is attempted at most once.
	 */
	private void FirstInstallInitData() {
		ConfigManager m_configManager = ConfigManager.getInstanse(this);
		
		if (m_configManager.isFirstTimeUse()) {
			ITrafficDataCache m_iTrafficDataCache = null;
			// One DeviceTrafficInfo per DeviceEnum constant, each tagged with the constant at the
			// same ordinal.
			DeviceTrafficInfo[] m_monitorDeviceInfo = new DeviceTrafficInfo[DeviceEnum.values().length];
			m_iTrafficDataCache =   new TrafficDataCache(this);
			int nSize = m_monitorDeviceInfo.length;
			for (int i = 0; i < nSize; ++i) {
				m_monitorDeviceInfo[i] = new DeviceTrafficInfo();
				m_monitorDeviceInfo[i].m_monitorDevice = DeviceEnum.values()[i];
			}
			
			try {
				// Each reading is turned into a delta against the cached last reading, stored back
				// as the new last reading, and the cache is flushed once after the loop.
				List<NetTraffic> netTraffics = NetTrafficImpl.readTraffic(m_monitorDeviceInfo);

				for (NetTraffic netTraffic : netTraffics) {
					DeviceEnum enDevice = netTraffic.getDevice();
					NetTraffic lastNetTraffic = m_iTrafficDataCache.getLastTrafficData(enDevice);
					if (lastNetTraffic != null) {
						long receiveDiff = netTraffic.getReceive() - lastNetTraffic.getReceive();
						// Negative deltas are clamped to zero, e.g. last receive 1500 and current
						// 800 gives -700, stored as 0.
						if (receiveDiff < 0) receiveDiff = 0;
						netTraffic.setReceive(receiveDiff);

						long transmitDiff = netTraffic.getTransmit() - lastNetTraffic.getTransmit();
						if (transmitDiff < 0) transmitDiff = 0;
						netTraffic.setTransmit(transmitDiff);

						netTraffic.setTotal(receiveDiff + transmitDiff);
					}
					else {
						netTraffic.setReceive(0);
						netTraffic.setTransmit(0);
					}
					m_iTrafficDataCache.setLastTrafficData(enDevice, netTraffic);
				}
				m_iTrafficDataCache.flushLastTrafficCache();
				netTraffics.clear();

			} catch (IOException e) {
				e.printStackTrace();
			}
			
			m_configManager.setFirstTimeUse(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before LogicFactory.initServices, so the first-use readings are cached before the
		// services start.
		FirstInstallInitData();
		LogicFactory.initServices(this);
		initUiData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Global.initProcessUtils(this);
		// Tab 0 is redirected to tab 1; re-selecting the current tab does nothing because
		// OnSwitchActivity returns early.
		if (m_nCurActivityId == 0) {
			SwitchActivity(1);	
		}
		else {
			SwitchActivity(m_nCurActivityId);	
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sets up the home layout, measures the setup time and logs it in milliseconds under the tag
	 * "test", then opens tab 1.
	 */
	protected void initUiData() {
		long lTime = new Date().getTime();

		
		setContentView(R.layout.home);    	
		m_containerView = (ScrollView)findViewById(R.id.containerBody);
		m_layMainWindows = (RelativeLayout)findViewById(R.id.home_lay_main);
		
		Bitmap bitmap  = BitmapFactory.decodeResource(getResources(),R.drawable.bj);
		m_drawable = new BitmapDrawable(bitmap);
		// The background repeats horizontally and stretches its edge pixels vertically.
		m_drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);	
		m_drawable.setDither(true);
		m_layMainWindows.setBackgroundDrawable(m_drawable);
				
		// Registers this activity in slot 0, where MoreActivity looks it up to forward key
		// presses.
		ActivityManager.setActivity(MainActivity.this, 0);
		
		lTime = new Date().getTime() - lTime;
		Log.d("test", String.format("timd: %d", lTime));
		
		// The navigation bar must be initialised before SwitchActivity, which highlights a bar
		// item.
		NavigateBar.Instance().Init(1, MainActivity.this);
		SwitchActivity(1);	
	}
	
	/**
	 * Back asks for confirmation before closing all registered activities, and Menu jumps to the
	 * settings tab; both are consumed, and every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean  br=false; 
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builderConfrimDialog = new AlertDialog.Builder(MainActivity.this);
			builderConfrimDialog.setIcon(R.drawable.logo);
			builderConfrimDialog.setTitle(R.string.exit_dialog_text);
			builderConfrimDialog.setPositiveButton(R.string.setting_ok, new DialogInterface.OnClickListener()  {					
				public void onClick(DialogInterface dialog, int whichButton)
				{
					ActivityManager.closeAllActivity();
				}							
			});
			// A null listener makes Cancel simply dismiss the dialog.
			builderConfrimDialog.setNegativeButton(R.string.setting_cancel, null);
			builderConfrimDialog.show();
			br = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU){
			SwitchActivity(3);
			br = true;
		}
		else {
			if (br==false) br = super.onKeyDown(keyCode, event);
		}
		return br;
	}

	
	/**
	 * Keeps the navigation bar highlight and the shown content in step for the given tab id.
	 */
	public void SwitchActivity(int nActivityID) {
		NavigateBar.Instance().SwitchNavigateBar(nActivityID);
		OnSwitchActivity(nActivityID);
	}
	
	
	public void OnSwitchActivity(int nActivityID) {
		// An unchanged id leaves the current embedded activity and its view in place.
		if (m_nCurActivityId==nActivityID) {
			return;
		}

		m_nCurActivityId = nActivityID;
		
		//清除之前Activity所对应的视图，并添加切换的Activity视图
		m_containerView.removeAllViews();
		// Ids 1 to 4 map to Survey, ProcessList, Setting and More; any other id leaves the
		// container empty but is still recorded as current.
		if (1==nActivityID) {			
	        m_containerView.addView(getLocalActivityManager()
	        		.startActivity("SurveyActivity", new Intent(MainActivity.this, SurveyActivity.class)
	        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		} 
		else if (2==nActivityID) {
			// ProcessListActivity is started under the local id "MonitorActivity".
			m_containerView.addView(getLocalActivityManager()
					.startActivity("MonitorActivity", new Intent(MainActivity.this, 
							ProcessListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}
		else if (3==nActivityID) {
			m_containerView.addView(getLocalActivityManager()
					.startActivity("SettingActivity", new Intent(MainActivity.this, 
							SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}
		else if (4==nActivityID) {
			m_containerView.addView(getLocalActivityManager()
					.startActivity("MoreActivity", new Intent(MainActivity.this, 
							MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}	
		
	}   



	/**
	 * Each navigation bar item does the same as SwitchActivity with its tab id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NavigateBarItem_Home:
			NavigateBar.Instance().SwitchNavigateBar(1);
			OnSwitchActivity(1);
			break;
		case R.id.NavigateBarItem_monitoring:
			NavigateBar.Instance().SwitchNavigateBar(2);
			OnSwitchActivity(2);
			break;
		case R.id.NavigateBarItem_Setting:
			NavigateBar.Instance().SwitchNavigateBar(3);
			OnSwitchActivity(3);
			break;
		case R.id.NavigateBarItem_More:
			NavigateBar.Instance().SwitchNavigateBar(4);
			OnSwitchActivity(4);
		default:
			break;
		}
		
	}
	
	/**
	 * Shows a screen outside the tab set and resets the current id to -1, so choosing any tab
	 * afterwards, including the previous one, rebuilds the content.
	 */
	public void SwitchWizardActivity() {
		m_containerView.removeAllViews();
        m_containerView.addView(getLocalActivityManager()
        		.startActivity("WizardActivity", new Intent(this, WizardActivity.class)
        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        m_nCurActivityId = -1;
	}
	
	public void SwitchReportListActivity() {
		m_containerView.removeAllViews();
        m_containerView.addView(getLocalActivityManager()
        		.startActivity("ReportListActivity", new Intent(this, TrafficeListActivity.class)
        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        m_nCurActivityId = -1;
	}
	
}
