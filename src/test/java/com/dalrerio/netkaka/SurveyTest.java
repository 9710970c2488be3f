/*
 * Seeds one day of traffic for mobile and Wi-Fi, builds MainActivity and reads the ViewFlipper of
 * usage cards in its survey tab. Child 0 is the month summary, child 1 the mobile detail and child
 * 2 the Wi-Fi detail. The test pages through them with arrow clicks and a leftward fling, opens
 * the report list from a figure, and returns to the first card to open the setup wizard. The
 * helpers traffic and text are shared with the other journey tests.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.SurveyActivity;
import com.dalrerio.netkaka.ui.TrafficeListActivity;
import com.dalrerio.netkaka.ui.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Device;

/** J3: the usage cards show a seeded day, page by arrows and flings, and open reports. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
	/**
	 * Builds one NetTraffic row whose total is receive plus transmit. For example, traffic(RMNET0,
	 * 3 << 20, 2 << 20) has a total of 5,242,880 bytes, shown as 5.00M.
	 */
	static NetTraffic traffic(DeviceEnum device, long receive, long transmit) {
		NetTraffic traffic = new NetTraffic();
		traffic.setDevice(device);
		traffic.setReceive(receive);
		traffic.setTransmit(transmit);
		traffic.setTotal(receive + transmit);
		return traffic;
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
	 * if no view has that id.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void cardsShowSeededDayAndPage() throws Exception {
		Device.boot();
		// Mobile gets 3 + 2 = 5 MiB and Wi-Fi gets 1 + 1 = 2 MiB, all on today's date.
		DaoFactory.getNetTrafficDao(RuntimeEnvironment.getApplication()).updateTrafficLog(Arrays.asList(
				traffic(DeviceEnum.RMNET0, 3 << 20, 2 << 20), traffic(DeviceEnum.WIFI0, 1 << 20, 1 << 20)));
		// Built directly rather than through Device.launch, so services the app asks for are not
		// started here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SurveyActivity survey = (SurveyActivity) main.getLocalActivityManager().getCurrentActivity();
		ViewFlipper flipper = (ViewFlipper) survey.findViewById(R.id.flipper);

		// The month card shows first.
		View month = flipper.getCurrentView();
		assertEquals("30.00M", text(month, R.id.data_card_sum));
		// Only the mobile 5 MiB counts as used against the plan; the Wi-Fi row's 2 MiB does not.
		assertEquals("5.00M", text(month, R.id.data_card_use));
		assertEquals("84%", text(month, R.id.data_card_percent));
		assertTrue(text(month, R.id.data_card_left_day).startsWith("剩余25.00M"));
		// The first card hides its left arrow, since nothing lies before it.
		assertEquals(View.INVISIBLE, month.findViewById(R.id.data_card_arrow_left).getVisibility());

		month.findViewById(R.id.data_card_arrow_right).performClick();
		View detail = flipper.getCurrentView();
		// With a single seeded day, mobile's today and month figures are the same 5.00M.
		assertEquals("5.00M", text(detail, R.id.data_card_today));
		assertEquals("5.00M", text(detail, R.id.data_card_month));

		// A 40 ms drag from x = 300 to x = 100 at a fixed y. The leftward fling moves forward one
		// card, from the mobile detail to the Wi-Fi card.
		long t = SystemClock.uptimeMillis();
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		View wifi = flipper.getCurrentView();
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("2.00M", text(wifi, R.id.data_card_today));
		// The last card hides its right arrow.
		assertEquals(View.INVISIBLE, wifi.findViewById(R.id.data_card_arrow_right).getVisibility());

		wifi.findViewById(R.id.data_card_month).performClick();
		assertEquals(TrafficeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The report list takes its device from the shared static query parameter, which the click
		// sets to WIFI0.
		assertSame(DeviceEnum.WIFI0, Global.getReportQueryParam().deviceEnum);

		// Two left-arrow clicks walk back from child 2 to the month card.
		wifi.findViewById(R.id.data_card_arrow_left).performClick();
		flipper.getCurrentView().findViewById(R.id.data_card_arrow_left).performClick();
		flipper.getCurrentView().findViewById(R.id.main_cur_need_setting_firsttime).performClick();
		// The tab switch runs through the main looper, so the looper is idled before the current
		// tab is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof WizardActivity);
	}
}
