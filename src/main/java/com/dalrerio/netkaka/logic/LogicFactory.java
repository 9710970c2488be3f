/*
 * Static entry point built around one shared Context. It lazily builds a single NetTrafficImpl,
 * starts MainWorkService, and wraps WifiManager, ConnectivityManager and TelephonyManager queries.
 * A context must be set through SetContext, getNetTrafficLogic or initServices before any other
 * call, because each helper reads m_Context directly. Every call that takes a context replaces the
 * stored one.
 */
package com.dalrerio.netkaka.logic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrerio.netkaka.service.MainWorkService;

public  class LogicFactory {
	private static  Context m_Context=null;
	public static void SetContext(Context context){
		m_Context=context;
	}

	private static class InnerFactory{
		/**
		 * Holder idiom: TRAFFIC_LOGIC is built when InnerFactory is first touched, using whatever
		 * m_Context holds at that moment. Later contexts never replace the instance.
		 */
		private static final NetTrafficImpl TRAFFIC_LOGIC=new NetTrafficImpl(m_Context);
	}

	/**
	 * The context is stored before the holder is touched, so on the first call the single instance
	 * is built with this context.
	 */
	public static  INetTraffic getNetTrafficLogic(Context context){
		m_Context=context;
		return InnerFactory.TRAFFIC_LOGIC;
	}

	public static void initServices(Context context){
		m_Context=context;
		Intent in = new Intent(m_Context, MainWorkService.class);
		m_Context.startService(in);
		
	}

	/**
	 * Checks the radio state, not whether a network is joined: an enabled or enabling radio counts
	 * as connected.
	 */
	public static boolean isWifiConnect(){
		WifiManager wifi = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE); 
		if(null != wifi){
			int nStatus=wifi.getWifiState();		
			if (nStatus== WifiManager.WIFI_STATE_ENABLED ||  nStatus==WifiManager.WIFI_STATE_ENABLING) 
			{		
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the CONNECTED state counts, so a mobile link that is still connecting returns false.
	 */
	public static boolean isGPRSConnect(){
		ConnectivityManager connectivity = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivity) {
			NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null != info) {
				if (info.getState() == NetworkInfo.State.CONNECTED) 	
				return true;		
			 } 
		}
		return false;
	}
	public static void openWifiConnect(){
		WifiManager wifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}

	public static void closeWifiConnect(){
		WifiManager wifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
	}
	
	/**
	 * Logs several SIM, operator and device identifiers at debug level, then returns only the
	 * network operator name.
	 */
	public static String readSIMCardNetworkName(){
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);  
		String strText="getSimSerialNumber:" + tm.getSimSerialNumber() 
				+ " getPhoneType:" + String.valueOf(tm.getPhoneType()) 
				+ " getDeviceId:" + tm.getDeviceId() 
				+ " getSimOperator:" + tm.getSimOperator() 
				+ " getSimOperatorName:" + tm.getSimOperatorName() 
				+ " getSimCountryIso:" + tm.getSimCountryIso() 
				+ " getNetworkOperator:" + tm.getNetworkOperator() 
				+ " ";
		Log.d("TelephonyManager", strText);			
		return tm.getNetworkOperatorName();
	}

	public static int readSIMCardNetworkType(){
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);  			
		return tm.getNetworkType();
	}

	public static TelephonyManager getTelephonyManager(){
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);  
		
		return tm;
	}
}
