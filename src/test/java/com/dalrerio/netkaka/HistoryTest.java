/*
 * Walks the report screen reached from the More tab. First, a quick week range on WiFi is checked
 * in Global's query parameters and in the list title. Next, a start date picked 18 days back on
 * mobile data gives a list of 19 rows. Last, setting the charge day to today shifts where this
 * week and last month start. The list intents are read from main's started activities, not from
 * the report's.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.ReportActivity;
import com.dalrerio.netkaka.ui.TrafficeListActivity;
import com.dalrerio.netkaka.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import host.Device;

/** J6: history queries hand their range and device to the list; sample traffic shows there; the charge day opens a period. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Test
	public void quickRangeAndPickedRangeReachTheList() throws Exception {
		Device.boot();
		MainActivity main = Device.launch();
		Activity more = SettingsTest.tab(main, R.id.NavigateBarItem_More);
		((ListView) more.findViewById(R.id.more_listView_menu)).performItemClick(null, 1, 0);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();

		report.findViewById(R.id.report_rdo_wifi).performClick();
		report.findViewById(R.id.report_tv_query_date_week).performClick();
		String[] week = DateFormatUtils.getRangeOfThisWeekEndToday(1);
		assertEquals(week[0], Global.getReportQueryParam().strStartDate);
		assertEquals(week[1], Global.getReportQueryParam().strEndDate);
		assertSame(DeviceEnum.WIFI0, Global.getReportQueryParam().deviceEnum);
		TrafficeListActivity list = Robolectric.buildActivity(TrafficeListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Dates are yyyyMMdd strings, and the title shows them as MM-dd, for example 20120315 as
		// 03-15.
		assertEquals("WiFi流量 " + week[0].substring(4, 6) + "-" + week[0].substring(6) + "至" + week[1].substring(4, 6) + "-" + week[1].substring(6),
				((TextView) list.findViewById(R.id.raffice_list_title)).getText().toString());

		report.findViewById(R.id.report_btn_egde).performClick();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -18);
		report.findViewById(R.id.report_img_date_start).performClick();
		// The start icon opens a DatePickerDialog; setting its date and pressing OK acts as a user
		// picking that day.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the dialog callback updates the label before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String startDate = DateFormatUtils.getSimpleDate(start.getTimeInMillis());
		// The label shows the picked day as yyyy-MM-dd.
		assertEquals(startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6),
				((TextView) report.findViewById(R.id.report_date_start_value)).getText().toString());

		report.findViewById(R.id.report_rdo_data).performClick();
		report.findViewById(R.id.report_tv_query_button).performClick();
		Intent query = shadowOf(main).getNextStartedActivity();
		list = Robolectric.buildActivity(TrafficeListActivity.class, query).setup().get();
		// From 18 days back through today is 19 days, one list row per day.
		assertEquals(19, ((ListView) list.findViewById(R.id.report_listView_history)).getAdapter().getCount());

		// On the charge day itself: 本周 starts today, 上月 is the period that ended yesterday.
		Calendar today = Calendar.getInstance();
		// Setting the charge day to today's day of the month makes today the start of a new
		// period.
		ConfigManager.getInstanse(main).setSettingPackageDay(today.get(Calendar.DAY_OF_MONTH));
		report.findViewById(R.id.report_tv_query_date_week).performClick();
		assertEquals(DateFormatUtils.getSimpleDate(today.getTimeInMillis()), Global.getReportQueryParam().strStartDate);
		report.findViewById(R.id.report_tv_query_date_lastmonth).performClick();
		// Last month runs from the same day a month ago through yesterday; for example, charge day
		// 15 on 15 March gives 15 February to 14 March.
		today.add(Calendar.MONTH, -1);
		assertEquals(DateFormatUtils.getSimpleDate(today.getTimeInMillis()), Global.getReportQueryParam().strStartDate);
		today.add(Calendar.MONTH, 1);
		today.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(DateFormatUtils.getSimpleDate(today.getTimeInMillis()), Global.getReportQueryParam().strEndDate);
	}
}
