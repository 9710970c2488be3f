/*
 * Drives the settings tab's APN reset button with faked operator values and reads the APN provider
 * back. preferred reads one column of the row that the default-APN uri returns. On the same
 * operator, the test steps through EDGE, UMTS and EVDO network types. It checks which APN is
 * preferred, that two rows exist, and that APNUtils close and open flip its enabled check.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.util.APNUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** J13: APN set-up writes the operator's APNs and leaves the right one preferred and enabled. */
@RunWith(RobolectricTestRunner.class)
public class ApnTest {
	/**
	 * Reads only the first row, which is taken as the preferred APN.
	 */
	static String preferred(Context context, String column) {
		Cursor cursor = context.getContentResolver().query(APNUtils.APN_URI_DEFAULT, null, null, null, null);
		cursor.moveToFirst();
		String value = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return value;
	}

	@Test
	public void initPrefersTheOperatorsNetApn() throws Exception {
		Device.boot();
		MainActivity main = Device.launch();
		Activity setting = SettingsTest.tab(main, R.id.NavigateBarItem_Setting);
		TelephonyManager tm = LogicFactory.getTelephonyManager();
		// Operator name, numeric code and network type together decide which APNs the reset
		// writes.
		shadowOf(tm).setNetworkOperatorName("CMCC");
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);

		setting.findViewById(R.id.setting_btnInitApnSetting).performClick();
		assertEquals("APN已重新设置", ShadowToast.getTextOfLatestToast());
		assertEquals("cmnet", preferred(main, "apn"));
		assertEquals("CMCCcmnet配置", preferred(main, "name"));
		assertEquals("46000", preferred(main, "numeric"));
		Cursor all = main.getContentResolver().query(APNUtils.APN_URI, null, null, null, null);
		// The count is also 2 after the third click below, so each reset replaces the rows instead
		// of adding to them.
		assertEquals(2, all.getCount());
		all.close();
		assertTrue(APNUtils.checkApnEnabled(main.getContentResolver()));

		// The same operator on a 3G network type moves the preferred APN.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		setting.findViewById(R.id.setting_btnInitApnSetting).performClick();
		assertEquals("3gnet", preferred(main, "apn"));

		// China Telecom: both rows are "#777", and switching data off and on keeps them and their types.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
		setting.findViewById(R.id.setting_btnInitApnSetting).performClick();
		ContentResolver resolver = main.getContentResolver();
		assertTrue(APNUtils.checkApnEnabled(resolver));
		APNUtils.closeAPN(resolver);
		assertFalse(APNUtils.checkApnEnabled(resolver));
		APNUtils.openAPN(resolver);
		assertTrue(APNUtils.checkApnEnabled(resolver));
		all = resolver.query(APNUtils.APN_URI, null, null, null, null);
		assertEquals(2, all.getCount());
		while (all.moveToNext()) {
			assertEquals("#777", all.getString(all.getColumnIndex("apn")));
			// The type column keeps its value through close and open: each row is mms or dun,
			// followed by default.
			assertTrue(all.getString(all.getColumnIndex("type")).matches("(mms|dun),default"));
		}
		all.close();
	}
}
