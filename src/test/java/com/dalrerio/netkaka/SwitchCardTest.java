/*
 * Builds a DataSwitchCardView by hand inside the current tab's activity, on the 3G device that
 * SwitchTest.mobileDevice sets up. It refreshes the card, clicks its data row and Wi-Fi row, and
 * waits until both dialogs the toggles show are closed. It then checks the renamed APN, Wi-Fi off,
 * and both balls showing the unchecked image.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.ctrl.DataSwitchCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** J19: the switch card, created by hand, toggles data and Wi-Fi and shows the new state. */
@RunWith(RobolectricTestRunner.class)
public class SwitchCardTest {
	/**
	 * Reads back the drawable resource the ImageView was set from, which Robolectric's drawable
	 * shadow records.
	 */
	static int imageOf(DataSwitchCardView card, int id) {
		return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cardTogglesDataAndWifi() throws Exception {
		Device.boot();
		SwitchTest.mobileDevice();
		MainActivity main = Device.launch();
		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		DataSwitchCardView card = new DataSwitchCardView(main.getLocalActivityManager().getCurrentActivity());
		// A card made by hand shows the device state only after RefreshUI.
		card.RefreshUI();
		// green_ball_checked is the on image, green_ball_check the off one.
		assertEquals(R.drawable.green_ball_checked, imageOf(card, R.id.data_switch_img_data));

		card.findViewById(R.id.data_switch_ray_data).performClick();
		card.findViewById(R.id.data_switch_ray_wifi).performClick();
		// Each toggle shows one dialog, so the wait is for two dialogs shown and closed.
		Until.dialogsClosed(2);
		// Turning data off rewrites the first APN row's apn from 3gnet to 3gnethm.
		assertEquals("3gnethm", SwitchTest.firstApn());
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.green_ball_check, imageOf(card, R.id.data_switch_img_data));
		assertEquals(R.drawable.green_ball_check, imageOf(card, R.id.data_switch_img_wifi));
	}
}
