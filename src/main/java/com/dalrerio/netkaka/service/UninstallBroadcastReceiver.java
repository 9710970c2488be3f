/*
 * Receiver that MainWorkService registers for package install and removal broadcasts; it tests
 * each intent's action for removal.
 */
package com.dalrerio.netkaka.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UninstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
		}
	}

}
