package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.netkaka.service.NetKakaWidget;
import com.dalrerio.netkaka.service.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Device;
import host.WidgetHost;

/** J11: the widget shows what is left, and its "wifi" and "data" requests toggle then redraw. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetTest {
	@Test
	public void widgetRedrawsAndToggles() throws Exception {
		Device.boot();
		SwitchTest.mobileDevice();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Device.launch();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NetKakaWidget.class, R.layout.widget_view);
		Device.run();
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("剩余30.00M", ((TextView) widget.findViewById(R.id.data_card_left_day)).getText().toString());

		app.startService(new Intent(app, WidgetService.class).putExtra("WidgetType", "wifi"));
		Device.run();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.green_ball_check, shadowOf(((ImageView) widget.findViewById(R.id.data_switch_img_wifi)).getDrawable()).getCreatedFromResId());
		app.startService(new Intent(app, WidgetService.class).putExtra("WidgetType", "data"));
		Device.run();
		assertEquals("3gnethm", SwitchTest.firstApn());
	}
}
