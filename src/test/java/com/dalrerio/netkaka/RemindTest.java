/*
 * Builds RemindActivity directly with the reminder extras on a mobile device that SwitchTest sets
 * up. It checks the texts and their colours, then which APN name is first after each button. OK
 * leaves the APN as it was. Cancel renames it with the hm suffix that RulesTest shows closeAPN
 * adding.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.dalrerio.netkaka.ui.RemindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;

/** J10: the reminder colours its texts by level; OK closes it, Cancel closes the APN first. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
	/**
	 * The extra keys must match what the activity reads, including the spelling of RemindLefeMb.
	 */
	static RemindActivity remind(int times, float percent, String left) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindActivity.class);
		intent.putExtra("RemindTimes", times);
		intent.putExtra("RemindPercent", percent);
		intent.putExtra("RemindLefeMb", left);
		return Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
	}

	@Test
	public void textsColouredByLevelAndButtonsClose() throws Exception {
		Device.boot();
		SwitchTest.mobileDevice();
		RemindActivity first = remind(1, 83.6f, "5.00M");
		TextView percent = (TextView) first.findViewById(R.id.remind_txt_notfiy_content_1st);
		// 83.6 percent is shown as 83, so the fraction is dropped, not rounded.
		assertEquals("本月套餐流量已用83%", percent.getText().toString());
		// A first reminder, times 1, colours the percent text blue.
		assertEquals(Color.BLUE, percent.getCurrentTextColor());
		assertTrue(((TextView) first.findViewById(R.id.remind_txt_notfiy_content_2nd)).getText().toString().startsWith("剩余流量5.00M"));
		first.findViewById(R.id.remind_notfiy_btn_ok).performClick();
		assertTrue(first.isFinishing());
		// OK only finishes the activity; the first APN keeps its open name.
		assertEquals("3gnet", SwitchTest.firstApn());

		// Times 0 with more than 100 percent used colours the remaining-traffic text red.
		RemindActivity over = remind(0, 104f, "0.00K");
		assertEquals(Color.RED, ((TextView) over.findViewById(R.id.remind_txt_notfiy_content_2nd)).getCurrentTextColor());
		over.findViewById(R.id.remind_notfiy_btn_cancel).performClick();
		assertTrue(over.isFinishing());
		// Cancel closes the APN, adding hm to its name, before finishing.
		assertEquals("3gnethm", SwitchTest.firstApn());
	}
}
