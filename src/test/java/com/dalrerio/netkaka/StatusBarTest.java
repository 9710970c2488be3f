package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.dalrerio.netkaka.model.ConfigManager;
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
		ConfigManager.getInstanse(app).setTrafficUpdateDuration(100);
		DaoFactory.getNetTrafficDao(app).updateTrafficLog(Arrays.asList(SurveyTest.traffic(DeviceEnum.RMNET0, 25 << 20, 0)));
		MainActivity main = Device.launch();
		Thread.sleep(1000);

		SettingsTest.tab(main, R.id.NavigateBarItem_Setting).findViewById(R.id.setting_show_status_bar_icon).performClick();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(R.id.setting_show_status_bar_icon);
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		String title = ((TextView) notification.contentView.apply(app, null).findViewById(R.id.trafficTitle)).getText().toString();
		assertTrue(title, title.contains("剩余5.00M，已用83%"));

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() == 0; i++) {
			Thread.sleep(50);
		}
		Intent remind = shadowOf(app).getNextStartedActivity();
		assertNotNull(remind);
		assertEquals(RemindActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals(1, remind.getIntExtra("RemindTimes", 0));
		assertEquals(83f, remind.getFloatExtra("RemindPercent", 0), 0);
		assertEquals("5.00M", remind.getStringExtra("RemindLefeMb"));
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}
}
