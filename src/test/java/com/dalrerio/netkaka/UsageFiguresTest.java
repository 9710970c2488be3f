/*
 * Checks that TrafficDataCache's today, week and month figures equal the stored total after ticks.
 * Each tick feeds the cache an increment and then a stored row for both devices. The charge day
 * changes in the middle, and only the Wi-Fi month figure is read between the changed ticks. The
 * cache, the DAO and ConfigManager all work on the same application, so the cache's figures can be
 * compared with what the DAO stores.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalrerio.netkaka.logic.ITrafficDataCache;
import com.dalrerio.netkaka.logic.TrafficDataCache;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.INetTrafficDao;
import com.dalrerio.netkaka.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** J3 and J4's rule: each usage figure is the store's total at its rebuild plus what was counted after it. */
@RunWith(RobolectricTestRunner.class)
public class UsageFiguresTest {
	/**
	 * The two devices each tick reads.
	 */
	static final DeviceEnum[] DEVICES = { DeviceEnum.RMNET0, DeviceEnum.WIFI0 };

	/** What a monitor tick does with a reading on each device: count it, then store it. */
	static void tick(ITrafficDataCache cache, long bytes) {
		for (DeviceEnum device : DEVICES) {
			// The increment is counted before the row is stored, the same order a monitor tick
			// uses.
			cache.updateTrafficIncrementData(bytes, device);
			cache.updateTrafficDao(new ArrayList<>(Arrays.asList(SurveyTest.traffic(device, bytes, 0))));
		}
	}

	@Test
	public void figuresEqualTheStoreAcrossAChargeDayChange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager config = ConfigManager.getInstanse(app);
		INetTrafficDao dao = DaoFactory.getNetTrafficDao(app);
		ITrafficDataCache cache = new TrafficDataCache(app);
		String today = DateFormatUtils.getCurDay();

		tick(cache, 1000);
		for (DeviceEnum device : DEVICES) {
			// Reading every figure once makes the cache rebuild from the store. Later ticks then
			// add to those bases.
			cache.getThisTodayTrafficUsage(device);
			cache.getThisWeekTrafficUsage(device);
			cache.getThisMonthTrafficUsage(device);
		}
		// Moves the charge day to another day in 1..28, for example 28 to 1 or 5 to 6. The month
		// period changes while the cache still holds its old month base.
		config.setSettingPackageDay(config.getSettingPackageDay() % 28 + 1);
		tick(cache, 20000);
		// Only the Wi-Fi month is read after the change, so mobile's month figure must still come
		// out right at the final read.
		cache.getThisMonthTrafficUsage(DeviceEnum.WIFI0);
		tick(cache, 400000);

		for (DeviceEnum device : DEVICES) {
			long stored = dao.getTrafficUsage(today, today, device).getTotal();
			// 1000 + 20000 + 400000 = 421000 bytes per device, all stored under today.
			assertEquals(421000, stored);
			assertEquals(stored, cache.getThisTodayTrafficUsage(device));
			assertEquals(stored, cache.getThisWeekTrafficUsage(device));
			assertEquals(stored, cache.getThisMonthTrafficUsage(device));
		}
	}
}
