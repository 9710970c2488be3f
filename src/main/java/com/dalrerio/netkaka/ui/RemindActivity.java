/*
 * Shows a usage reminder whose two text lines and color come from the launching intent's extras
 * RemindTimes, RemindPercent and RemindLefeMb. OK only closes the screen; Cancel first calls
 * APNUtils.closeAPN on the content resolver, then closes. onResume and onPause report to
 * Collector.
 */
package com.dalrerio.netkaka.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.util.APNUtils;
import com.gfan.sdk.statistics.Collector;

public class RemindActivity extends Activity {

	
	Button m_remindNotifyButtonOk = null;
	Button m_remindNotifyButtonCancel = null;
	TextView m_remindTextView1st = null;
	TextView m_remindTextView2nd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.remind);
		initUiData();

		// Must follow initUiData because it writes to the text views found there.
		configRemindText();
	}
	@Override
	protected void onResume() {
			super.onResume();
			Collector.onResume(this);
	}
						
	@Override
	protected void onPause() {
	    super.onPause();
	    Collector.onPause(this);
	}
	
	protected void initUiData() {
		
		m_remindNotifyButtonOk = (Button) this.findViewById(R.id.remind_notfiy_btn_ok);
		m_remindNotifyButtonCancel = (Button) this.findViewById(R.id.remind_notfiy_btn_cancel);
		m_remindTextView1st = (TextView) this.findViewById(R.id.remind_txt_notfiy_content_1st);
		m_remindTextView2nd = (TextView) this.findViewById(R.id.remind_txt_notfiy_content_2nd);
		
		m_remindNotifyButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RemindActivity.this.finish();
			}
		});
		
		m_remindNotifyButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				APNUtils.closeAPN(RemindActivity.this.getContentResolver());
				RemindActivity.this.finish();
			}
		});
	}

	protected void configRemindText() {

		// With no extras both text views keep the text and color from the layout.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			int nRemindTimes = bundle.getInt("RemindTimes");
			// The float is truncated, so 99.9 becomes 99 and does not reach the red threshold.
			int percent = (int)bundle.getFloat("RemindPercent");
			String mb = bundle.getString("RemindLefeMb");
			
			int nColor = Color.BLACK;
			// First reminder is blue even past 100 percent, because this branch is tested first; a
			// second reminder or percent at or above 100 is red; anything else is black. Example:
			// times 3 with 100.4 percent gives 100 and red.
			if (1 == nRemindTimes) {
				nColor = Color.BLUE;
			} else if (2 == nRemindTimes ||
					percent >= 100) {
				nColor = Color.RED;
			} 
			
			m_remindTextView1st.setTextColor(nColor);
			m_remindTextView2nd.setTextColor(nColor);

			String strContentText1 = String.format(this.getString(R.string.remind_notfiy_content_txt_1st), percent);
			String strContentText2 = String.format(this.getString(R.string.remind_notfiy_content_txt_2nd), mb);
			
			m_remindTextView1st.setText(strContentText1);
			m_remindTextView2nd.setText(strContentText2);
		}
	}

}
