/*
 * Checks tab switching in MainActivity, whose tabs run as child activities in a
 * LocalActivityManager. Bar clicks go through SettingsTest.tab. Swipes are built as raw touch
 * events sent to the window, and the MENU and Back keys are sent through dispatchKeyEvent. After
 * each switch the test checks the current child activity and the pressed flag on the bar items.
 * Back shows a confirm dialog, and the activity only finishes after its positive button.
 */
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
import android.view.View;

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

/** J17: the bottom bar, a finger's swipe and MENU switch tabs; Back asks, then closes everything. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Reads the pressed state that the bar item keeps itself.
	 */
	static boolean pressed(MainActivity main, int id) {
		return ((NavigateBarItem) main.findViewById(id)).IsPressed();
	}

	/** A finger's horizontal swipe (a tap when dx is 0) at the foot of the tab area, through the main window. */
	static Activity swipe(MainActivity main, float dx) {
		View tab = main.findViewById(R.id.containerBody);
		int[] at = new int[2];
		tab.getLocationInWindow(at);
		// x is the middle of the tab area and y is 4 px above its bottom, both in window
		// coordinates from getLocationInWindow.
		float x = at[0] + tab.getWidth() / 2f, y = at[1] + tab.getHeight() - 4;
		View window = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Events go to the decor view so the whole view tree, including any parent that intercepts
		// gestures, sees them as a real finger would.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves, 20 ms apart, each a quarter further; with dx -200 they reach x-50, x-100,
		// x-150 and x-200, and the up event comes at 100 ms.
		for (int i = 1; i <= 4; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		// The tab switch may be posted, so the looper runs before the current child activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void barSwipeMenuAndBackNavigate() throws Exception {
		Device.boot();
		MainActivity main = Device.launch();
		// Waits for the process scan started at launch, so the monitoring tab has its data when
		// the swipe reaches it.
		Until.until(() -> Global.m_processUtils != null && !Global.m_bProcessUtilsInit);

		assertTrue(SettingsTest.tab(main, R.id.NavigateBarItem_More) instanceof MoreActivity);
		assertTrue(pressed(main, R.id.NavigateBarItem_More) && !pressed(main, R.id.NavigateBarItem_Home));
		assertTrue(SettingsTest.tab(main, R.id.NavigateBarItem_Home) instanceof SurveyActivity);

		// A leftward swipe from home opens the monitoring tab and moves the pressed mark to its
		// bar item.
		assertTrue(swipe(main, -200) instanceof ProcessListActivity);
		assertTrue(pressed(main, R.id.NavigateBarItem_monitoring) && !pressed(main, R.id.NavigateBarItem_Home));
		SettingsTest.tab(main, R.id.NavigateBarItem_Home);
		// A rightward swipe from home opens the More tab.
		assertTrue(swipe(main, 200) instanceof MoreActivity);
		assertTrue(pressed(main, R.id.NavigateBarItem_More) && !pressed(main, R.id.NavigateBarItem_Home));

		// MENU opens settings from any tab, here from More.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SettingActivity);
		assertTrue(pressed(main, R.id.NavigateBarItem_Setting) && !pressed(main, R.id.NavigateBarItem_More));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The dialog alone does not finish the activity; only the positive button does.
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
