/*
 * Drives the settings tab through its input dialogs and checks both the value stored in
 * ConfigManager and the text the tab shows. The helpers are used by other tests too: tab switches
 * the main activity's child tab, and enter and confirm type into the dialog's shared input field.
 * Values are checked in order: later ones depend on earlier ones, as the reminder megabytes depend
 * on the 500 MB limit. Monitoring is turned off before launch so the final step can see the switch
 * start it.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrerio.netkaka.logic.INetTraffic;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.logic.TrafficUsageItem;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.service.WidgetService;
import com.dalrerio.netkaka.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;

/** J7: the settings dialogs store what is entered, clamp it to their range and show it; the switches act at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Clicks the bar item, lets the looper start the tab's child activity, and returns that
	 * activity.
	 */
	static Activity tab(MainActivity main, int barItem) {
		main.findViewById(barItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the dialog behind a view, types the entry and presses OK. */
	static void enter(Activity activity, int opener, String entry) {
		activity.findViewById(opener).performClick();
		confirm(entry);
	}

	/** Types the entry into the dialog on top and presses OK. */
	static void confirm(String entry) {
		// Each settings dialog uses the same input field id, so one helper serves them all.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.setting_seek_input_edit)).setText(entry);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a view's text as a plain string.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void dialogsStoreClampAndShowValues() throws Exception {
		Device.boot();
		ConfigManager config = ConfigManager.getInstanse(RuntimeEnvironment.getApplication());
		config.setGPRSMonitorEnable(false);
		config.setWiFiMonitorEnable(false);
		MainActivity main = Device.launch();
		Activity setting = tab(main, R.id.NavigateBarItem_Setting);

		enter(setting, R.id.setting_img_package_day, "15");
		assertEquals(15, config.getSettingPackageDay());
		assertEquals("每月15日", text(setting, R.id.setting_txt_package_day));

		enter(setting, R.id.setting_cur_package_limit, "500");
		// The limit is entered in MB and stored in bytes, 500 << 20.
		assertEquals(500L << 20, config.getSettingPackageLimit());
		assertEquals("500MB", text(setting, R.id.setting_txt_package_limit));
		// An empty entry leaves the limit as it was.
		enter(setting, R.id.setting_img_package_limit, "");
		assertEquals("500MB", text(setting, R.id.setting_txt_package_limit));
		// Entries above the range are clamped, so 9000 becomes 5000.
		enter(setting, R.id.setting_img_package_limit, "9000");
		assertEquals("5000MB", text(setting, R.id.setting_txt_package_limit));
		// Sets the limit back to 500 MB, because the reminder megabytes below are computed from
		// it.
		enter(setting, R.id.setting_img_package_limit, "500");

		enter(setting, R.id.setting_img_remind_1st, "50");
		assertEquals(50, config.getReminQuota(0));
		assertEquals("50%", text(setting, R.id.setting_txt_remind_value_1st));
		// 50 percent of the 500 MB limit is shown as 250M.
		assertEquals("250M", text(setting, R.id.setting_txt_remind_mb_value_1st));

		setting.findViewById(R.id.setting_imageview_remind_1st).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.setting_seek_input_edit);
		// Switching the unit turns the 50 percent into 250 MB in the field.
		dialog.findViewById(R.id.setting_seekbar_tgbtn_unit).performClick();
		assertEquals("250", edit.getText().toString());
		edit.setText("100");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 100 MB of the 500 MB limit is stored as 20 percent.
		assertEquals(20, config.getReminQuota(0));
		assertEquals("20%", text(setting, R.id.setting_txt_remind_value_1st));
		// Emptied: the unit toggle goes back, and OK keeps the threshold.
		setting.findViewById(R.id.setting_imageview_remind_1st).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		ToggleButton unit = (ToggleButton) dialog.findViewById(R.id.setting_seekbar_tgbtn_unit);
		((EditText) dialog.findViewById(R.id.setting_seek_input_edit)).setText("");
		unit.performClick();
		assertTrue(unit.isChecked());
		confirm("");
		assertEquals(20, config.getReminQuota(0));

		INetTraffic monitor = LogicFactory.getNetTrafficLogic(main);
		// Month usage on RMNET0 starts at zero, so the adjustment below is the only usage.
		assertEquals(0, monitor.QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.RMNET0).lUsage);
		enter(setting, R.id.setting_adjust_month_usage, "12");
		// The adjustment is entered in MB, stored in bytes, and added to the month usage query.
		assertEquals(12L << 20, config.getAdjustMonthUsage());
		assertEquals(12L << 20, monitor.QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.RMNET0).lUsage);

		// Monitoring was off as the app started: switching it on starts the ticks, each asking the widget to redraw.
		setting.findViewById(R.id.setting_chkDataMonitor).performClick();
		// One switch turns on both mobile and Wi-Fi monitoring.
		assertTrue(config.getGPRSMonitorEnable() && config.getWiFiMonitorEnable());
		// The ticks run after a delay, so the test waits until a service start is recorded.
		Until.until(() -> shadowOf(main.getApplication()).peekNextStartedService() != null);
		assertEquals(WidgetService.class.getName(), shadowOf(main.getApplication()).peekNextStartedService().getComponent().getClassName());
	}
}
