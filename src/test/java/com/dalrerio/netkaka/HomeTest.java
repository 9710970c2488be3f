/*
 * Seeds today's traffic with 6 MB on mobile and 3 MB on WiFi, opens the classic home screen, and
 * checks its usage texts against a 30 MB mobile limit. It then taps the WiFi-today cell and checks
 * that the list starts with detail parameters for today. MainActivity is built first because the
 * list start is read from its shadow.
 */
package com.dalrerio.netkaka;

import static com.dalrerio.netkaka.SurveyTest.text;
import static com.dalrerio.netkaka.SurveyTest.traffic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.ui.HomeActivity;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.TrafficeListActivity;
import com.dalrerio.netkaka.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Device;

/** J4: the classic home screen shows usage against limits and opens the report list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void showsUsageLimitsAndOpensDetail() throws Exception {
		Device.boot();
		DaoFactory.getNetTrafficDao(RuntimeEnvironment.getApplication()).updateTrafficLog(Arrays.asList(
				traffic(DeviceEnum.RMNET0, 6 << 20, 0), traffic(DeviceEnum.WIFI0, 0, 3 << 20)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();

		assertEquals("6.00M / 30.00M", text(root, R.id.main_traffice_data_month_value));
		// 6 of 30 is 20%.
		assertEquals("20%", text(root, R.id.main_traffice_data_month_percent_value));
		assertTrue(text(root, R.id.main_traffice_data_today_value).startsWith("6.00M / "));
		assertEquals("3.00M", text(root, R.id.main_traffice_wifi_week_value));
		int days = DateFormatUtils.GetDaysNextChargeDay(1);
		// Left is 30.00M minus 6.00M, which is 24.00M; the day count comes from the same helper
		// with charge day 1.
		assertEquals("剩余24.00M，距结算日" + days + "天", text(root, R.id.main_package_left_day));
		assertEquals(View.VISIBLE, root.findViewById(R.id.main_cur_need_setting_firsttime).getVisibility());

		root.findViewById(R.id.main_traffice_wifi_today_cur).performClick();
		assertEquals(TrafficeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The tap sets Global's query parameters to WiFi, detail mode and today before the list
		// starts.
		assertSame(DeviceEnum.WIFI0, Global.getReportQueryParam().deviceEnum);
		assertTrue(Global.getReportQueryParam().bIsDetal);
		assertEquals(DateFormatUtils.getCurDay(), Global.getReportQueryParam().strStartDate);
	}
}
