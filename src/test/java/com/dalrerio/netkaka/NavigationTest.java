package com.dalrerio.netkaka;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.MoreActivity;
import com.dalrerio.netkaka.ui.ProcessListActivity;
import com.dalrerio.netkaka.ui.SettingActivity;
import com.dalrerio.netkaka.ui.SurveyActivity;
import com.dalrerio.netkaka.ui.ctrl.NavigateBarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;

/** J17: the bottom bar and horizontal scrolls switch tabs; Back asks, then closes everything. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	static boolean pressed(MainActivity main, int id) {
		return ((NavigateBarItem) main.findViewById(id)).IsPressed();
	}

	@Test
	public void barScrollAndBackNavigate() throws Exception {
		Device.boot();
		MainActivity main = Device.launch();
		for (int i = 0; i < 100 && (Global.m_processUtils == null || Global.m_bProcessUtilsInit); i++) {
			Thread.sleep(20);
		}

		assertTrue(SettingsTest.tab(main, R.id.NavigateBarItem_monitoring) instanceof ProcessListActivity);
		assertTrue(pressed(main, R.id.NavigateBarItem_monitoring) && !pressed(main, R.id.NavigateBarItem_Home));
		assertTrue(SettingsTest.tab(main, R.id.NavigateBarItem_More) instanceof MoreActivity);
		assertTrue(SettingsTest.tab(main, R.id.NavigateBarItem_Home) instanceof SurveyActivity);
		Activity setting = SettingsTest.tab(main, R.id.NavigateBarItem_Setting);
		assertTrue(setting instanceof SettingActivity);
		assertTrue(pressed(main, R.id.NavigateBarItem_Setting) && !pressed(main, R.id.NavigateBarItem_More));

		long t = SystemClock.uptimeMillis();
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 5000, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 5000, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 5000, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
