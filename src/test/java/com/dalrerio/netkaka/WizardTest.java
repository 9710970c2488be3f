/*
 * Launches on the 3G device, closes the APN with APNUtils and opens the wizard from the settings
 * tab. The wizard puts the APN back, then takes the charge day and the plan limit through dialogs
 * answered by SettingsTest.confirm. NavigationTest.swipe reopens a closed dialog. Finish returns
 * to SettingActivity and turns the wizard flag off.
 */
package com.dalrerio.netkaka;

import static com.dalrerio.netkaka.SettingsTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.SettingActivity;
import com.dalrerio.netkaka.ui.WizardActivity;
import com.dalrerio.netkaka.util.APNUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Device;

/** J8: the wizard puts the APN right, takes the charge day and the limit, then returns to its parent. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	@Test
	public void wizardOpensApnStoresDayAndLimitAndReturnsToSettings() throws Exception {
		Device.boot();
		SwitchTest.mobileDevice();
		MainActivity main = Device.launch();
		// Closing the APN first lets the test check that the wizard turns it back to 3gnet.
		APNUtils.closeAPN(main.getContentResolver());
		ConfigManager config = ConfigManager.getInstanse(main);
		// The wizard flag is on before the wizard runs; finishing turns it off.
		assertTrue(config.getWizardEnable());
		SettingsTest.tab(main, R.id.NavigateBarItem_Setting).findViewById(R.id.setting_btnInitApnSetting_wizard).performClick();
		Activity wizard = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(wizard instanceof WizardActivity);

		// One second of looper time, then a wait until the latest dialog has the input field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Until.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_seek_input_edit) != null);
		assertEquals("3gnet", SwitchTest.firstApn());
		confirm("");
		// An empty entry closes the dialog without a value; swiping to page 0 opens it again.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		NavigationTest.swipe(main, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Day 20 and then a limit of 100 are entered in turn.
		confirm("20");
		confirm("100");
		Button finish = (Button) wizard.findViewById(R.id.wizard_btn_next);
		assertEquals(View.VISIBLE, finish.getVisibility());
		assertEquals("完成", finish.getText().toString());
		assertEquals(20, config.getSettingPackageDay());
		// 100 << 20 = 104,857,600: the limit is entered in MB and stored in bytes.
		assertEquals(100L << 20, config.getSettingPackageLimit());

		finish.performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SettingActivity);
		assertFalse(config.getWizardEnable());
	}
}
