/*
 * Builds a device with a 3gnet APN row in the telephony provider, a disconnected mobile network
 * and Wi-Fi on, then drives HomeActivity's data and Wi-Fi toggle buttons. The first round turns
 * both off and the second turns data back on. After each round it reads the APN rows back through
 * the content resolver. The suffix hm is added then removed on the apn column of the 3gnet row,
 * but on the type column of a user-named row. mobileDevice, firstApn and apnAndType are also used
 * by the card, widget and wizard tests.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.widget.ToggleButton;

import com.dalrerio.netkaka.ui.HomeActivity;
import com.dalrerio.netkaka.util.APNUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Device;

/** J12: the home screen's data and Wi-Fi toggles switch the APN and Wi-Fi and show the new state. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
	/** A device on 3G with its 3gnet APN enabled, Wi-Fi on and no mobile link up. */
	static void mobileDevice() {
		// Must run after Device.boot, which registers the provider that APNUtils.APN_URI reaches.
		Application app = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("name", "3gnet");
		values.put("apn", "3gnet");
		values.put("type", "default");
		app.getContentResolver().insert(APNUtils.APN_URI, values);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, the type, subtype 0, available true and state. The
		// mobile network exists and is available but is not connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}

	/**
	 * Reads the apn column of the first row the query returns, with no sort order. In these tests
	 * that row is the 3gnet one, inserted first. With no rows, moveToFirst is false and getString
	 * fails.
	 */
	static String firstApn() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(APNUtils.APN_URI, null, null, null, null);
		cursor.moveToFirst();
		String apn = cursor.getString(cursor.getColumnIndex("apn"));
		cursor.close();
		return apn;
	}

	/**
	 * Takes a carriers/ID uri, which the provider answers with that single row. Returns the apn
	 * and type columns joined by one space.
	 */
	static String apnAndType(Uri row) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null);
		cursor.moveToFirst();
		String apn = cursor.getString(cursor.getColumnIndex("apn")) + " " + cursor.getString(cursor.getColumnIndex("type"));
		cursor.close();
		return apn;
	}

	@Test
	public void togglesSwitchApnAndWifi() throws Exception {
		Device.boot();
		mobileDevice();
		// An APN the user named: switching keeps its name and turns only its type off and on.
		ContentValues own = new ContentValues();
		own.put("apn", "myapn");
		own.put("type", "default");
		// insert returns the row's carriers/ID uri, kept so this exact row can be read back later.
		Uri ownApn = RuntimeEnvironment.getApplication().getContentResolver().insert(APNUtils.APN_URI, own);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Launches the main activity and runs its services first, then builds the home screen on
		// its own.
		Device.launch();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ToggleButton data = (ToggleButton) home.findViewById(R.id.btn_egde);
		ToggleButton wifiButton = (ToggleButton) home.findViewById(R.id.btn_wifi);
		// Data shows as checked even though the mobile network is disconnected.
		assertTrue(data.isChecked());
		assertTrue(wifiButton.isChecked());

		data.performClick();
		wifiButton.performClick();
		// One dialog per toggle, so the wait is for two.
		Until.dialogsClosed(2);
		assertEquals("3gnethm", firstApn());
		// The user-named row keeps its apn; only its type gets the suffix.
		assertEquals("myapn defaulthm", apnAndType(ownApn));
		assertFalse(data.isChecked());
		assertFalse(wifi.isWifiEnabled());
		assertFalse(wifiButton.isChecked());

		data.performClick();
		// ShadowDialog's shown list keeps every dialog since the start, so the third toggle's
		// dialog makes the count three.
		Until.dialogsClosed(3);
		assertEquals("3gnet", firstApn());
		assertEquals("myapn default", apnAndType(ownApn));
		assertTrue(data.isChecked());
	}
}
