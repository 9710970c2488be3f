/*
 * Places the app widget on the 3G device with 25 MiB of mobile use and checks the left figure, the
 * percent image, the text colour and the ball images. It then toggles Wi-Fi and data from the
 * widget's balls. The WidgetHost shadow forwards provider-wide updates to this widget id, so
 * redraws reach the view read here. Device.run after each step starts the services asked for and
 * idles the looper until both are done.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.service.NetKakaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.Device;
import host.WidgetHost;

/** J11: the widget shows what is left, and its Wi-Fi and data balls toggle then redraw. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetTest {
	/**
	 * Reads the drawable resource id the ball image was set from.
	 */
	static int image(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetPlacedAfterATickShowsUsageAndBallsToggle() throws Exception {
		Device.boot();
		SwitchTest.mobileDevice();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// 25 MiB of mobile use leaves 5.00M of the plan.
		DaoFactory.getNetTrafficDao(app).updateTrafficLog(Arrays.asList(SurveyTest.traffic(DeviceEnum.RMNET0, 25 << 20, 0)));
		Device.launch();
		// peekNextStartedService leaves the service request queued, so Device.run then starts it.
		Until.until(() -> shadowOf(app).peekNextStartedService() != null);
		Device.run();

		// createWidget inflates the layout and returns the new widget's id. The Device.run after
		// it lets the app draw into that widget.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NetKakaWidget.class, R.layout.widget_view);
		Device.run();
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		// The widget shows only what is left, 5.00M.
		assertEquals("剩余5.00M", ((TextView) widget.findViewById(R.id.data_card_left_day)).getText().toString());
		assertEquals(R.drawable.percent19, image(widget, R.id.data_card_percent_img));
		assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.data_card_percent)).getCurrentTextColor());
		assertEquals(R.drawable.green_ball_checked, image(widget, R.id.data_switch_img_data));

		widget.findViewById(R.id.data_switch_img_wifi).performClick();
		// The click asks for a service; Device.run starts it so the redraw arrives before the
		// checks.
		Device.run();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.green_ball_check, image(widget, R.id.data_switch_img_wifi));
		widget.findViewById(R.id.data_switch_img_data).performClick();
		Device.run();
		// The same rename the home screen toggle writes.
		assertEquals("3gnethm", SwitchTest.firstApn());
		assertEquals(R.drawable.green_ball_check, image(widget, R.id.data_switch_img_data));
	}
}
