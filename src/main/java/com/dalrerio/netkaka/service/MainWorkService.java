/*
 * Long-running background service that, on creation, initialises and starts the traffic monitor
 * from LogicFactory, then listens for package install and removal broadcasts through an
 * UninstallBroadcastReceiver that it registers for its own lifetime. It returns no binder, so it
 * runs only when started.
 */
package com.dalrerio.netkaka.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.dalrerio.netkaka.logic.INetTraffic;
import com.dalrerio.netkaka.logic.LogicFactory;

public class MainWorkService extends Service {	
	private static final String TAG = "MainWorkService";
	private UninstallBroadcastReceiver m_uninstallBroadcaseReceiver = null;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "startService");
		startupNetTrafficService();	
		m_uninstallBroadcaseReceiver = new UninstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
		registerReceiver(m_uninstallBroadcaseReceiver, filter);		
	}	
	
	@Override
	public void onDestroy() {
		unregisterReceiver(m_uninstallBroadcaseReceiver);
		super.onDestroy();		
	}	
	
	// start network traffic monitor service
	private void startupNetTrafficService() {
		INetTraffic iNetTraffic = LogicFactory.getNetTrafficLogic(this);
		iNetTraffic.initNetTraffic();
		iNetTraffic.startupMonitor();
	}	
}
