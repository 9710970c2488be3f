/*
 * Runs the status-bar journey on a Robolectric device, driving the settings tab of MainActivity
 * and reading back what the app posts. It seeds 25 MiB of mobile usage and lets the first monitor
 * tick see it. It then turns the icon on and checks the ongoing notification's title, and toggles
 * monitoring so a fresh tick fires the reminder. It checks the reminder activity's extras and the
 * vibration, and finally that switching the icon again shows the figures, not the reminder text.
 * The order of these steps matters, because each check depends on what the tick before it stored.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.RemindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Device;

/** J9: the status-bar switch posts the usage notification; crossing a threshold reminds. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {
	@Test
	public void switchPostsNotificationAndThresholdStartsReminder() throws Exception {
		Device.boot();
		Application app = RuntimeEnvironment.getApplication();
		// 25 << 20 is 26,214,400 bytes received and none sent. 25 MiB used plus the 5.00M left
		// makes 30, and 25/30 = 83.3%, which shows as 83%.
		DaoFactory.getNetTrafficDao(app).updateTrafficLog(Arrays.asList(SurveyTest.traffic(DeviceEnum.RMNET0, 25 << 20, 0)));
		// The first tick runs at once, the next one a minute later.
		MainActivity main = Device.launch();
		// A real one-second wait, not a looper idle, so the immediate first tick can record the
		// seeded usage. The next tick is a minute away, so no other tick runs during the test.
		Thread.sleep(1000);

		Activity setting = SettingsTest.tab(main, R.id.NavigateBarItem_Setting);
		setting.findViewById(R.id.setting_show_status_bar_icon).performClick();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app posts the notification under the checkbox's own resource id. getNotification
		// returns null if nothing was posted under it, and assertNotNull catches that.
		Notification notification = shadowOf(manager).getNotification(R.id.setting_show_status_bar_icon);
		assertNotNull(notification);
		// The ongoing flag means the notification cannot be cleared by the user.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The title is passed as the assertion message, so a failure prints what was actually
		// shown.
		assertTrue(title(notification), title(notification).contains("剩余5.00M，已用83%"));

		// Monitoring switched off and on: its first tick crosses the 80% threshold.
		setting.findViewById(R.id.setting_chkDataMonitor).performClick();
		// The second click turns monitoring back on, which restarts the ticks.
		setting.findViewById(R.id.setting_chkDataMonitor).performClick();

		// Until gives at most 200 rounds of a 50 ms sleep plus 100 ms of looper time. It stops as
		// soon as the title switches from the figures to the reminder text.
		Until.until(() -> title(shadowOf(manager).getNotification(R.id.setting_show_status_bar_icon)).startsWith("流量提醒"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// getNextStartedActivity removes the intent from the queue, so it can be read only once.
		Intent remind = shadowOf(app).getNextStartedActivity();
		assertNotNull(remind);
		assertEquals(RemindActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals(1, remind.getIntExtra("RemindTimes", 0));
		// A tolerance of 0 means the percent must be exactly 83, the same figure the title shows.
		assertEquals(83f, remind.getFloatExtra("RemindPercent", 0), 0);
		assertEquals("5.00M", remind.getStringExtra("RemindLefeMb"));
		// The vibrator's shadow records the duration of the last vibration, one second here.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());

		// The icon switched off and on again before the next tick still shows the figures.
		setting.findViewById(R.id.setting_show_status_bar_icon).performClick();
		// Turning the icon back on before the next tick rebuilds the title from the figures the
		// last tick stored, rather than from the reminder.
		setting.findViewById(R.id.setting_show_status_bar_icon).performClick();
		notification = shadowOf(manager).getNotification(R.id.setting_show_status_bar_icon);
		assertTrue(title(notification), title(notification).contains("剩余5.00M，已用83%"));
	}

	private static String title(Notification notification) {
		// apply inflates the RemoteViews into a real view tree, with no parent, so the title
		// TextView can be read like any view.
		return ((TextView) notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.trafficTitle)).getText().toString();
	}
}
