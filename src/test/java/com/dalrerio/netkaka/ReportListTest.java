/*
 * Stores three timed traffic diffs on RMNET0 through the DAO, sets a two-day query in Global and
 * builds the report list. It checks one row per day, each day's total, the sum and the title. It
 * then builds the detail screen from the intent that tapping a day starts, and checks that each
 * entry of that day appears under its time.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.model.ReportQueryParam;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.TrafficeListActivity;
import com.dalrerio.netkaka.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import host.Device;

/** J5: the report list shows a row per day and a sum, and a tapped day opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {
	/**
	 * Splits the total evenly into receive and transmit, so the stored total equals the argument
	 * for even numbers.
	 */
	static NetTraffic at(Calendar calendar, long total) {
		NetTraffic traffic = SurveyTest.traffic(DeviceEnum.RMNET0, total / 2, total / 2);
		traffic.setTime(calendar.getTimeInMillis());
		return traffic;
	}

	/**
	 * Each adapter item is a map, and the shown date is kept under the key date.
	 */
	static String dateOf(ListAdapter adapter, int position) {
		return ((Map<?, ?>) adapter.getItem(position)).get("date").toString();
	}

	@Test
	public void listsDaysSumsAndOpensDayDetail() throws Exception {
		Device.boot();
		MainActivity main = Device.launch();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 9);
		yesterday.set(Calendar.MINUTE, 5);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 15);
		List<NetTraffic> diffs = new ArrayList<NetTraffic>();
		// The calendar's time is copied into the traffic here, so setting the hour to 22 below
		// leaves this 09:05 entry as it is.
		diffs.add(at(yesterday, 2 << 20));
		diffs.add(at(today, 1 << 20));
		yesterday.set(Calendar.HOUR_OF_DAY, 22);
		// Yesterday now holds 22:05, which also marks the start of the query range below.
		diffs.add(at(yesterday, 1 << 20));
		DaoFactory.getNetTrafficDao(main).updateTrafficLog(diffs);

		ReportQueryParam param = new ReportQueryParam(main);
		param.strStartDate = DateFormatUtils.getSimpleDate(yesterday.getTimeInMillis());
		param.strEndDate = DateFormatUtils.getCurDay();
		Global.setReportQueryParam(param);
		TrafficeListActivity list = Robolectric.buildActivity(TrafficeListActivity.class).setup().get();
		ListAdapter days = ((ListView) list.findViewById(R.id.report_listView_history)).getAdapter();
		// Two rows: yesterday holds 2 MiB + 1 MiB, and today holds the 1 MiB at 00:15.
		assertEquals(2, days.getCount());
		// The expected row prefix is month and day with two digits each, then a space, for example
		// 03-07 .
		String day = String.format("%02d-%02d ", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
		assertTrue(dateOf(days, 0), dateOf(days, 0).startsWith(day));
		// 2 MiB + 1 MiB gives 3.00M for yesterday, and adding today's 1 MiB gives the 4.00M sum.
		assertEquals("3.00M", ((Map<?, ?>) days.getItem(0)).get("total"));
		assertEquals("合计：4.00M", ((TextView) list.findViewById(R.id.raffice_list_sum_value)).getText().toString());
		assertTrue(((TextView) list.findViewById(R.id.raffice_list_title)).getText().toString().startsWith("2G流量 "));

		((ListView) list.findViewById(R.id.report_listView_history)).performItemClick(null, 0, 0);
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		// The started intent is only recorded, so the detail screen is built from it here.
		TrafficeListActivity detail = Robolectric.buildActivity(TrafficeListActivity.class, detailIntent).setup().get();
		ListAdapter slots = ((ListView) detail.findViewById(R.id.report_listView_history)).getAdapter();
		// The detail lists yesterday's two entries under their times, keeping the minute 5 set on
		// the calendar.
		assertEquals(2, slots.getCount());
		assertEquals(day + "09:05", dateOf(slots, 0));
		assertEquals(day + "22:05", dateOf(slots, 1));
		assertTrue(((TextView) detail.findViewById(R.id.raffice_list_title)).getText().toString().endsWith("明细"));
	}
}
