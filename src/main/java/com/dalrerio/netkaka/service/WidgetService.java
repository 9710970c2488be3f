/*
 * Short-lived service that redraws the traffic widget and handles its two toggle buttons. Each
 * start reads the WidgetType extra, may flip Wi-Fi or mobile data, then rebuilds the whole widget
 * view from monthly usage and connection state, pushes it to AppWidgetManager and stops itself.
 * The rebuilt view re-attaches click intents that start this service again with "wifi" or "data",
 * so each tap loops back through onStart.
 */
package com.dalrerio.netkaka.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.logic.TrafficUsageItem;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.util.APNUtils;
import com.dalrerio.netkaka.util.UIResourceUtil;

public class WidgetService extends Service {
	/**
	 * Static, so it keeps its value across service instances in the same process: the percent of
	 * the last redraw, -1 before the first.
	 */
	public static int				m_lastPercent = -1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Any other WidgetType, including the provider's "update", or no extras at all, skips the
	 * toggle and just redraws; the toggle runs first so the redraw shows the new state.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Bundle bundle = intent.getExtras();
		if (bundle!=null && bundle.containsKey("WidgetType")) {
			String type = bundle.getString("WidgetType");		
			if (type.equals("data")){
				dealDataState();			
			}else if(type.equals("wifi")){
				dealWifiState();
			}
		}
		updateWidget();
		this.stopSelf();
		return;
	}	
	
	private void updateWidget() {
		RemoteViews	m_remoteViews = new RemoteViews(getPackageName(), R.layout.widget_view);
		// When no usage item comes back, the percent image, colour and remaining text keep the
		// layout's defaults, since the view is built fresh.
		TrafficUsageItem itemUsage = LogicFactory.getNetTrafficLogic(this).QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.RMNET0);
        if(itemUsage!=null){
        	// lUsagePercent is the share used, so this is the share left: 30 used gives 70, which
        	// is drawn blue because it is not below 60.
        	int nPercent=100-itemUsage.lUsagePercent;
        	// Each redraw replaces the widget's whole view, so image and colour are set every time.
        	m_lastPercent=nPercent;
        	m_remoteViews.setImageViewResource(R.id.data_card_percent_img, UIResourceUtil.getPercentRecID(nPercent));
        	//字体颜色
        	m_remoteViews.setTextColor(R.id.data_card_percent, getResources().getColor(nPercent < 60 ? R.color.black : R.color.blue));
        	// Remaining traffic is clamped at zero once usage passes the limit, so a 100 MB limit
        	// with 120 MB used shows 0 rather than a negative amount.
        	m_remoteViews.setTextViewText(R.id.data_card_left_day, String.format(getString(R.string.widget_title), NetTraffic.FormatTrafficText(itemUsage.lUsage>itemUsage.lLimit?0:(itemUsage.lLimit-itemUsage.lUsage))));
        }  
		m_remoteViews.setImageViewResource(R.id.data_switch_img_wifi, LogicFactory.isWifiConnect()? R.drawable.green_ball_checked:R.drawable.green_ball_check);
		// Data counts as on when either GPRS is connected or the APN is enabled, the same test
		// dealDataState uses before toggling.
		m_remoteViews.setImageViewResource(R.id.data_switch_img_data, LogicFactory.isGPRSConnect() || APNUtils.checkApnEnabled(getContentResolver())? R.drawable.green_ball_checked:R.drawable.green_ball_check);
		
		//Wifi按钮
		Intent inten = new Intent(this, WidgetService.class);
		inten.putExtra("WidgetType", "wifi");
		PendingIntent Pwifiintent = PendingIntent.getService(this, 0, inten, 0);
		m_remoteViews.setOnClickPendingIntent(R.id.data_switch_img_wifi, Pwifiintent);

		//数据按钮: its own request code, since the two intents differ only in their extras
		Intent intenData = new Intent(this, WidgetService.class);
		intenData.putExtra("WidgetType", "data");
		PendingIntent Pdataintent = PendingIntent.getService(this, 1, intenData, 0);
		m_remoteViews.setOnClickPendingIntent(R.id.data_switch_img_data, Pdataintent);

		//点击圆圈
		Intent in=new Intent(this,MainActivity.class);			
		PendingIntent  openProcessActivity =PendingIntent.getActivity(this, 0, in,0);
		m_remoteViews.setOnClickPendingIntent(R.id.data_card_percent_img, openProcessActivity);
	
		ComponentName thisWidget = new ComponentName(this,NetKakaWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Updating by ComponentName pushes the same view to every placed instance of
		// NetKakaWidget.
		manager.updateAppWidget(thisWidget, m_remoteViews);
	}	
	
    /**
     * Flips Wi-Fi from the state read just before, then reads it again right away to decide
     * whether to warn.
     */
    protected void dealWifiState() {
    	//以前的状态
    	boolean bWifiState = LogicFactory.isWifiConnect();
        
    	if(bWifiState){
        	LogicFactory.closeWifiConnect();
        }else{
        	LogicFactory.openWifiConnect();
        }
    	
    	boolean bWifiStateNow = LogicFactory.isWifiConnect();
    	if( bWifiStateNow == bWifiState){ //两次相等说明操作失败了，没有打开或关闭成功
    		 Toast.makeText(getApplicationContext(), "Wifi"+getString(R.string.main_setting_open_close_fail), Toast.LENGTH_LONG).show();
    	}		
	}
    
    /**
     * Mobile data is switched only through the APN setting, so an active GPRS link alone still
     * counts as on and leads to closing the APN.
     */
    protected void dealDataState() {
    	boolean bDataState = LogicFactory.isGPRSConnect() || APNUtils.checkApnEnabled(this.getContentResolver());
    	if(bDataState)
        	APNUtils.closeAPN(this.getContentResolver());
        else
        	APNUtils.openAPN(this.getContentResolver());
        
    	//再查询一次状态，如果和bDataState相等说明操作失败
    	boolean bDataStateNow = LogicFactory.isGPRSConnect() || APNUtils.checkApnEnabled(getContentResolver());
    	if( bDataStateNow == bDataState){//两次相等说明操作失败了，没有打开或关闭成功
    		 Toast.makeText(getApplicationContext(), "3G/GPRS"+getString(R.string.main_setting_open_close_fail), Toast.LENGTH_LONG).show();
    	}
	}
}
