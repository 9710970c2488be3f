/*
 * Writes a DataCache.xml baseline for every device, runs one monitor tick, and checks that nothing
 * was logged for today. baseline gives each DeviceEnum one Item with the same counter and time.
 * tick calls initNetTraffic and then updateTraffic on a new NetTrafficImpl, in that order.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrerio.netkaka.logic.NetTrafficImpl;
import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.INetTrafficDao;
import com.dalrerio.netkaka.util.DateFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.Device;

/** J2's rules: counters that went back count as no traffic, and a reading from before boot is dropped. */
@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {
	static File baseline(Application app, long counter, long time) throws Exception {
		File cache = new File(app.getFilesDir(), "DataCache.xml");
		StringBuilder xml = new StringBuilder("<DataCache>");
		for (DeviceEnum device : DeviceEnum.values()) {
			xml.append("<Item dev=\"").append(device.ordinal()).append("\" id=\"0\" receive=\"").append(counter)
					.append("\" transmit=\"").append(counter).append("\" time=\"").append(time).append("\" />");
		}
		// Overwrites any earlier cache, so each call starts only from the given values.
		Files.write(cache.toPath(), xml.append("</DataCache>").toString().getBytes("UTF-8"));
		return cache;
	}

	static void tick(Application app) {
		NetTrafficImpl monitor = new NetTrafficImpl(app);
		monitor.initNetTraffic();
		monitor.updateTraffic();
	}

	@Test
	public void resetCountersAndReadingsBeforeBootAddNothing() throws Exception {
		Device.boot();
		Application app = RuntimeEnvironment.getApplication();
		INetTrafficDao dao = DaoFactory.getNetTrafficDao(app);
		String today = DateFormatUtils.getCurDay();

		// A baseline of Long.MAX_VALUE / 4 is far above any real counter, so the new reading is
		// lower than the baseline and adds nothing; afterwards the WiFi item no longer holds that
		// value.
		File cache = baseline(app, Long.MAX_VALUE / 4, System.currentTimeMillis() - 60000);
		tick(app);
		assertEquals(0, dao.getTrafficLog(today, today, DeviceEnum.WIFI0).size());
		assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").indexOf("dev=\"" + DeviceEnum.WIFI0.ordinal() + "\" id=\"0\" receive=\"" + Long.MAX_VALUE / 4) < 0);

		// Zero counters stamped two days ago: the reading counts as from before boot and is
		// dropped for both devices.
		baseline(app, 0, System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
		tick(app);
		assertEquals(0, dao.getTrafficLog(today, today, DeviceEnum.WIFI0).size());
		assertEquals(0, dao.getTrafficLog(today, today, DeviceEnum.RMNET0).size());
	}
}
