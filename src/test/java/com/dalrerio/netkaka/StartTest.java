/*
 * Builds MainActivity after Device.boot and checks what the first launch leaves behind. A
 * DataCache.xml file now holds at least one counter item, and MainWorkService is the next service
 * started. The container holds the home tab as its only child, and the home bar item shows as
 * pressed.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;

import com.dalrerio.netkaka.service.MainWorkService;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.SurveyActivity;
import com.dalrerio.netkaka.ui.ctrl.NavigateBarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.Device;

/** J1: the launcher takes the first-use baseline, starts the monitor and shows the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherTakesBaselineStartsServiceAndShowsHomeTab() throws Exception {
		Device.boot();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		String cache = new String(Files.readAllBytes(new File(app.getFilesDir(), "DataCache.xml").toPath()), "UTF-8");
		assertTrue(cache, cache.contains("<DataCache>") && cache.contains("<Item dev="));
		// getNextStartedService takes the first recorded start, so the monitor service must be
		// started before any other service.
		assertEquals(MainWorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ViewGroup container = (ViewGroup) main.findViewById(R.id.containerBody);
		// Only one tab view has been added to the container at launch.
		assertEquals(1, container.getChildCount());
		SurveyActivity survey = (SurveyActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(survey.findViewById(R.id.flipper).isShown());
		assertTrue(((NavigateBarItem) main.findViewById(R.id.NavigateBarItem_Home)).IsPressed());
	}
}
