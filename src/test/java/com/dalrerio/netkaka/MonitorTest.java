/*
 * Finds a metered interface in this machine's /proc/self/net/dev and seeds the cache with zero
 * counters for it, stamped a minute ago. It then starts the services, runs Device, and polls the
 * store until today's total and one detail row appear. Last, it checks that the cache now holds a
 * nonzero receive counter for that device. The test needs the host to have one of DeviceEnum's
 * interfaces with traffic on it.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrerio.netkaka.logic.LogicFactory;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Device;

/** J2: a monitor tick turns the machine's interface counters into today's traffic. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	@Test
	public void tickStoresTodaysTrafficAndNewCounters() throws Exception {
		Device.boot();
		Application app = RuntimeEnvironment.getApplication();
		DeviceEnum device = null;
		// The first line that starts with any deviceIds entry picks the device, and the null check
		// ignores later matches.
		for (String line : Files.readAllLines(new File("/proc/self/net/dev").toPath())) {
			for (DeviceEnum candidate : DeviceEnum.values()) {
				for (String id : candidate.deviceIds) {
					if (device == null && line.trim().startsWith(id)) {
						device = candidate;
					}
				}
			}
		}
		assertNotNull("this machine has none of the metered interfaces", device);
		File cache = new File(app.getFilesDir(), "DataCache.xml");
		// A zero baseline a minute old, so the whole current counter counts as today's new
		// traffic.
		Files.write(cache.toPath(), ("<DataCache><Item dev=\"" + device.ordinal() + "\" id=\"0\" receive=\"0\" transmit=\"0\" time=\""
				+ (System.currentTimeMillis() - 60000) + "\" /></DataCache>").getBytes("UTF-8"));

		LogicFactory.initServices(app);
		Device.run();

		INetTrafficDao dao = DaoFactory.getNetTrafficDao(app);
		String today = DateFormatUtils.getCurDay();
		long total = 0;
		List<?> rows = null;
		// The tick writes the day's row before the detail row, so both are waited for.
		for (int i = 0; i < 200 && (total == 0 || rows.isEmpty()); i++) {
			// Up to 200 rounds of 50 ms, about 10 seconds, before the assertions run.
			Thread.sleep(50);
			total = dao.getTrafficUsage(today, today, device).getTotal();
			rows = dao.getTrafficDetailLog(today + "0000", today + "2359", device);
		}
		assertTrue("no traffic stored for " + device, total > 0);
		// Exactly one detail row, since a single tick writes one slot.
		assertTrue(rows.size() == 1);

		// Any id value is accepted; only the receive counter is checked.
		Matcher receive = Pattern.compile("dev=\"" + device.ordinal() + "\" id=\"\\d+\" receive=\"(\\d+)\"")
				.matcher(new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
		assertTrue(receive.find());
		assertTrue(Long.parseLong(receive.group(1)) > 0);
	}
}
