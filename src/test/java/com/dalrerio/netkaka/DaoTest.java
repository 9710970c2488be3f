/*
 * Exercises every INetTrafficDao call on a fresh database. Four samples across two days and two
 * devices are logged. The test then checks daily, per-slot and summed reads, followed by
 * overwrite, delete, raw SQL and the per-device last-traffic pair. Samples come from
 * ReportListTest.at, using the times and totals set here.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.INetTrafficDao;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** J18: every traffic-store call on a fresh database, the last-traffic pair included. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	@Test
	public void everyStoreCallWorks() throws Exception {
		INetTrafficDao dao = DaoFactory.getNetTrafficDao(RuntimeEnvironment.getApplication());
		Calendar day = Calendar.getInstance();
		// 13:47 and 13:52 on one day fall into one day row (100 + 50 = 150) but into separate
		// detail slots, and the second slot reads back as 1350.
		day.set(2012, Calendar.MARCH, 15, 13, 47);
		NetTraffic first = ReportListTest.at(day, 100);
		day.set(Calendar.MINUTE, 52);
		NetTraffic second = ReportListTest.at(day, 50);
		day.set(Calendar.DAY_OF_MONTH, 16);
		NetTraffic next = ReportListTest.at(day, 10);
		// A zero-total WiFi sample, so the WiFi sum for March stays 0.
		NetTraffic idle = ReportListTest.at(day, 0);
		idle.setDevice(DeviceEnum.WIFI0);
		dao.updateTrafficLog(Arrays.asList(first, second, next, idle));

		List<NetTraffic> days = dao.getTrafficLog("20120301", "20120331", DeviceEnum.RMNET0);
		assertEquals(2, days.size());
		assertEquals(150, days.get(0).getTotal());
		assertEquals(10, days.get(1).getTotal());
		assertEquals(1, dao.getTrafficLog("20120316").size());
		// Range sum over both days: 150 + 10 = 160.
		assertEquals(160, dao.getTrafficUsage("20120301", "20120331", DeviceEnum.RMNET0).getTotal());
		assertEquals(0, dao.getTrafficUsage("20120301", "20120331", DeviceEnum.WIFI0).getTotal());
		List<NetTraffic> slots = dao.getTrafficDetailLog("201203150000", "201203152359", DeviceEnum.RMNET0);
		assertEquals(2, slots.size());
		assertEquals(100, slots.get(0).getTotal());
		assertEquals("201203151350", DateFormatUtils.getDetailsDate(slots.get(1).getTime()));

		dao.setTrafficLog(ReportListTest.at(day, 500));
		// After setTrafficLog the March mobile sum is exactly 500, so the earlier 150 and 10 no
		// longer count.
		assertEquals(500, dao.getTrafficUsage("20120301", "20120331", DeviceEnum.RMNET0).getTotal());
		// Deleting the same day twice returns true the first time and false once nothing matches.
		assertTrue(dao.delete("20120316", "0"));
		assertFalse(dao.delete("20120316", "0"));
		dao.updateTrafficLog(Arrays.asList(first));
		dao.deleteAll();
		assertEquals(0, dao.getTrafficLog("20120315", "20120316").size());
		assertTrue(dao.runSqlCmd("delete from traffic_details_log"));
		// runSqlCmd reports an SQL error as false instead of throwing.
		assertFalse(dao.runSqlCmd("delete from no_such_table"));

		NetTraffic wifi = ReportListTest.at(day, 70);
		wifi.setDevice(DeviceEnum.WIFI0);
		// The second call replaces only the mobile entry (100 becomes 50) while WiFi keeps 70, so
		// entries are kept per device and keyed by ordinal.
		dao.setLastTraffic(Arrays.asList(first, wifi));
		dao.setLastTraffic(Arrays.asList(second));
		SparseArray<NetTraffic> last = dao.getLastTraffic();
		assertEquals(2, last.size());
		assertEquals(50, last.get(DeviceEnum.RMNET0.ordinal()).getTotal());
		assertEquals(70, last.get(DeviceEnum.WIFI0.ordinal()).getTotal());
	}
}
