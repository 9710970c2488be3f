/*
 * Home-screen widget provider that does no drawing itself: each update from the widget host starts
 * WidgetService, which redraws every widget instance.
 */
package com.dalrerio.netkaka.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NetKakaWidget extends AppWidgetProvider{
	private static final String TAG = "MoSecurity.ProcessWidget";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		Log.d(TAG, "onUpdate");

		// 开启service 查询并更新状态
		Intent intent = new Intent(context,WidgetService.class);
	    Bundle bundle = new Bundle();
	    // WidgetService toggles nothing for "update" and only redraws.
	    bundle.putString("WidgetType","update" );
	    intent.putExtras(bundle);	  
		context.startService(intent);
	}

}
