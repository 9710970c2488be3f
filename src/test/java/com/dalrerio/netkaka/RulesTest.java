/*
 * Checks the rules the app's jobs rest on, with direct calls. Traffic sizes are formatted into
 * unit text. Percentages map to one of the percent images. APN names are normalised, and closeAPN
 * and openAPN rewrite rows through the content resolver. DataCacheManager reads and writes its
 * counter file in the files directory.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.model.DataCacheManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.util.APNUtils;
import com.dalrerio.netkaka.util.UIResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.Device;

/** The rules the jobs rest on: traffic text, percent images, APN names and the counter cache. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void trafficTextPicksUnitAndPrecision() {
		// 1536 bytes is 1.5 KiB, shown with two decimals. 204800 bytes is 200 KiB, and with three
		// whole digits no decimals are shown.
		assertEquals("1.50K", NetTraffic.FormatTrafficText(1536));
		assertEquals("200K", NetTraffic.FormatTrafficText(204800));
		assertEquals("1.00M", NetTraffic.FormatTrafficText(1 << 20));
		assertEquals("500M", NetTraffic.FormatTrafficText(500L << 20));
		assertEquals("2.00G", NetTraffic.FormatTrafficText(2L << 30));
		assertEquals("2.00T", NetTraffic.FormatTrafficText(2L << 40));
	}

	@Test
	public void percentImageCoversEachStep() {
		assertEquals(R.drawable.percent0, UIResourceUtil.getPercentRecID(0));
		// Steps round up: 2 percent already gets the percent12 image and 45 gets percent50.
		assertEquals(R.drawable.percent12, UIResourceUtil.getPercentRecID(2));
		assertEquals(R.drawable.percent50, UIResourceUtil.getPercentRecID(45));
		assertEquals(R.drawable.percent96, UIResourceUtil.getPercentRecID(96));
		// Anything above 96 uses the full image, and a negative percent gets no image, returned as
		// 0.
		assertEquals(R.drawable.percent100, UIResourceUtil.getPercentRecID(97));
		assertEquals(0, UIResourceUtil.getPercentRecID(-1));
	}

	@Test
	public void closingAndOpeningApnsLeavesMmsAlone() throws Exception {
		Device.boot();
		// matchAPN drops the hm suffix and lowercases, puts type lists in a fixed order, and maps
		// null to an empty string.
		assertEquals("cmwap", APNUtils.matchAPN("CMWAPhm"));
		assertEquals("mms,default", APNUtils.matchAPN("default,mms"));
		assertEquals("", APNUtils.matchAPN(null));
		// The APN helpers need the logic context set first.
		LogicFactory.SetContext(RuntimeEnvironment.getApplication());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String[][] rows = { { "cmnet", "default" }, { "cmwap", "mms" } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("apn", row[0]);
			values.put("type", row[1]);
			resolver.insert(APNUtils.APN_URI, values);
		}
		// Closing adds hm to the default APN and its type, and leaves the mms-only row unchanged.
		APNUtils.closeAPN(resolver);
		assertEquals("cmnethm/defaulthm cmwap/mms", apns(resolver));
		APNUtils.openAPN(resolver);
		// Opening restores the name and also adds a 3gnet default row at the end.
		assertEquals("cmnet/default cmwap/mms 3gnet/default", apns(resolver));
	}

	/**
	 * Joins every APN row in query order as apn/type, separated by single spaces.
	 */
	static String apns(ContentResolver resolver) {
		StringBuilder sb = new StringBuilder();
		Cursor cursor = resolver.query(APNUtils.APN_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			sb.append(sb.length() > 0 ? " " : "").append(cursor.getString(cursor.getColumnIndex("apn"))).append('/')
					.append(cursor.getString(cursor.getColumnIndex("type")));
		}
		cursor.close();
		return sb.toString();
	}

	@Test
	public void counterCacheSkipsUnknownDevicesAndKeepsSetOnes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), "DataCache.xml");
		// dev 9 matches no device, so its item is skipped. dev 1 is WIFI0, with its counters and
		// time set.
		Files.write(file.toPath(), "<DataCache><Item dev=\"9\" receive=\"5\" /><Item dev=\"1\" receive=\"7\" transmit=\"8\" time=\"9\" /></DataCache>".getBytes("UTF-8"));
		DataCacheManager cache = new DataCacheManager(app);
		cache.initDataCacheManager();
		assertEquals(7, cache.getLastTrafficData(DeviceEnum.WIFI0).getReceive());
		// RMNET0 has no item in the file, so its counters read as zero.
		assertEquals(0, cache.getLastTrafficData(DeviceEnum.RMNET0).getReceive());

		NetTraffic traffic = SurveyTest.traffic(DeviceEnum.RMNET0, 11, 12);
		cache.setLastTrafficData(DeviceEnum.RMNET0, traffic);
		cache.flushData();
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// After the flush, the file keeps the WIFI0 item and adds the RMNET0 one, each with id 0.
		assertEquals(true, xml.contains("dev=\"1\" id=\"0\" receive=\"7\" transmit=\"8\" time=\"9\""));
		assertEquals(true, xml.contains("dev=\"0\" id=\"0\" receive=\"11\" transmit=\"12\""));
	}
}
