/*
 * Shows and edits the data-plan settings: billing day, monthly limit, two usage reminder
 * thresholds given as percentages of that limit, a manual adjustment of this month's usage, the
 * monitor and status-bar switches, and APN and wizard shortcuts. Values are read from and written
 * back to the ConfigManager singleton. onCreate binds views, loads reminder state, attaches
 * listeners and then fills the text. Each edit opens a seek-bar dialog whose confirm callback
 * stores the value and calls refashUI or refashQuotaUiData to redraw the labels. The reminder
 * records hold per-threshold bounds that are recomputed on every click from the other threshold's
 * current value.
 */
package com.dalrerio.netkaka.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.ui.ctrl.SeekBarEditText;
import com.dalrerio.netkaka.ui.ctrl.SeekBarLimitCtrl;
import com.dalrerio.netkaka.util.APNUtils;

public class SettingActivity extends BaseActivity {
	protected Button m_btnAdjustMonthUsage=null;
	/**
	 * Index 0 is the first reminder and index 1 the second; every loop and lookup into it assumes
	 * exactly these two slots.
	 */
	protected RemindQuotaData m_remindQuotaData[]=new RemindQuotaData[2];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		super.onCreateActivity(SettingActivity.this, 3);

		SetActivityTitle(getString(R.string.navigate_bar_txt_setting));

		// 初始化数据
		initUiData();
		
		//initial
		initRemindQuotaData();
		
		// 设置监听器
		setComponentsListener();
		// 刷新UI
		refashUI();
		refashQuotaUiData();
	}
	/**
	 * Binds every view by id and sets m_configManage, which initRemindQuotaData and all the
	 * listeners use, so onCreate must call it first. The checkboxes get their stored state here,
	 * before setComponentsListener attaches change listeners, so loading them fires no toast and
	 * rewrites no config.
	 */
	protected void initUiData() {
		m_imgViewPackageDay = (ImageView) findViewById(R.id.setting_img_package_day);
		m_imgViewPackageLimit = (ImageView) findViewById(R.id.setting_img_package_limit);
		m_tvPackageDay = (TextView) findViewById(R.id.setting_txt_package_day);
		m_tvPackageLimit = (TextView) findViewById(R.id.setting_txt_package_limit);
		
		m_tvRemind1st = (TextView) findViewById(R.id.setting_txt_remind_value_1st);
		m_tvRemind2nd = (TextView) findViewById(R.id.setting_txt_remind_value_2nd);
		m_tvRemindMb1st = (TextView) findViewById(R.id.setting_txt_remind_mb_value_1st);
		m_tvRemindMb2nd = (TextView) findViewById(R.id.setting_txt_remind_mb_value_2nd);
		
		m_btnInitApnSetting = (Button) findViewById(R.id.setting_btnInitApnSetting);
		m_btnWizardSetting = (Button) findViewById(R.id.setting_btnInitApnSetting_wizard);
		
		m_btnAdjustMonthUsage=(Button)findViewById(R.id.setting_adjust_month_usage);
		
		m_rlayViewPackageDay = (RelativeLayout) findViewById(R.id.setting_cur_package_day);
		m_rlayViewPackageLimit = (RelativeLayout) findViewById(R.id.setting_cur_package_limit);

		m_chkDataMonitor = (CheckBox) findViewById(R.id.setting_chkDataMonitor);
		
		m_chkShowStatusBar=(CheckBox) findViewById(R.id.setting_show_status_bar_icon);

		m_Context = this;
		m_configManage = ConfigManager.getInstanse(SettingActivity.this);

		
		// One checkbox stands for both monitors: it shows checked if either GPRS or Wi-Fi
		// monitoring is on, while toggling it sets both to the same value.
		m_chkDataMonitor.setChecked(m_configManage.getGPRSMonitorEnable() || m_configManage.getWiFiMonitorEnable());
		m_chkShowStatusBar.setChecked(m_configManage.isEnableStatusBar());
	}
	
	/**
	 * Creates the two reminder records, each tied to its row and icon, loaded with its stored
	 * percentage and given an empty adapter. Their start and end stay 0 until
	 * QutoaImageViewListener.setQuotaData fills them on a click.
	 */
	protected void initRemindQuotaData(){
		int nImageVeiwId=0;
		int nImgageBtn=0;
		for(int i=0;i<2;i++){
			m_remindQuotaData[i]=new RemindQuotaData();
			
			if(i==0){
				nImageVeiwId=R.id.setting_imageview_remind_1st;
				nImgageBtn=R.id.setting_img_remind_1st;
			}
			else if(1==i){
				nImageVeiwId=R.id.setting_imageview_remind_2nd;
				nImgageBtn=R.id.setting_img_remind_2nd;
			}
			
			RemindQuotaData remindQuotaData=m_remindQuotaData[i];
			
			remindQuotaData.imageView=(RelativeLayout) findViewById(nImageVeiwId);
			remindQuotaData.imgBtn=(ImageView) findViewById(nImgageBtn);
			remindQuotaData.nQuotaData=m_configManage.getReminQuota(i);
			remindQuotaData.arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);
			remindQuotaData.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			// Row and icon each get a listener with the same index, so either one opens the same
			// reminder dialog.
			remindQuotaData.imageView.setOnClickListener(new QutoaImageViewListener(i));
			remindQuotaData.imgBtn.setOnClickListener(new QutoaImageViewListener(i));
		}
	}

	protected void refashUI() {
		String strPackageDay = String.format(getString(R.string.setting_package_day_value),
				m_configManage.getSettingPackageDay());
		String strPackageLimit = String.format(getString(R.string.setting_package_limit_value),
				m_configManage.getSettingPackageLimit() / NetTraffic.MB_MULTIPLES);

		m_tvPackageDay.setText(strPackageDay);
		m_tvPackageLimit.setText(strPackageLimit);
	}

	/**
	 * Redraws both reminder rows from the in-memory records rather than from config, so callers
	 * must update nQuotaData first. It also reads the current package limit, which is why the
	 * limit callback calls it too.
	 */
	protected void refashQuotaUiData(){
		m_tvRemind1st.setText(String.format(getString(R.string.setting_remind_value_format),
				m_remindQuotaData[0].nQuotaData));
		m_tvRemind2nd.setText(String.format(getString(R.string.setting_remind_value_format),
				m_remindQuotaData[1].nQuotaData));
		
		long lLimit=m_configManage.getSettingPackageLimit();
		// Multiplying before dividing keeps precision: a 100 MB limit of 104857600 bytes at 80
		// gives 83886080 bytes, whereas 80/100 done first would be 0 in integer math.
		long lQuotaLimit=lLimit*m_remindQuotaData[0].nQuotaData/100;
		m_tvRemindMb1st.setText(NetTraffic.FormatTrafficText(lQuotaLimit));
		lQuotaLimit=lLimit*m_remindQuotaData[1].nQuotaData/100;
		m_tvRemindMb2nd.setText(NetTraffic.FormatTrafficText(lQuotaLimit));
		
	}
	private void setComponentsListener() {
		if (m_btnInitApnSetting != null) {
			m_btnInitApnSetting.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					APNUtils.InitApnFirstTime(getContentResolver());
					
					Toast.makeText(getApplicationContext(), getString(R.string.setting_apn_init_toast_text),
							Toast.LENGTH_LONG).show();
				}
			});
		}

		if (m_btnWizardSetting != null) {
			m_btnWizardSetting.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Global.setWizardParent(3);
					ActivityManager.SwitchWizardActivity();
				}
			});
		}
		
		if(m_btnAdjustMonthUsage!=null){
			m_btnAdjustMonthUsage.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SeekBarEditText trafficLimit = new SeekBarEditText(m_Context);

					trafficLimit.setDlgTitle(getString(R.string.setting_adjust_month_usage));
					trafficLimit.setDlgEditUnit(getString(R.string.setting_package_limit_seekbar_unit));
					trafficLimit.setDlgSeekMin(0);
					trafficLimit.setDlgMinText("0");
					
					// The stored limit is in bytes; dividing by 1024 twice gives whole MB, and the
					// int cast drops any remainder. The result is both the slider's top and its
					// label, so the adjustment cannot be set above the plan limit from here.
					int nPackageLimit=(int)(m_configManage.getSettingPackageLimit()/1024/1024);
					
					trafficLimit.setDlgSeekMax(nPackageLimit);
					trafficLimit.setDlgMaxText(String.valueOf(nPackageLimit));
					trafficLimit.setDlgEditValue( (int)(m_configManage.getAdjustMonthUsage()/ 1024 / 1024));

					trafficLimit.setConfirmListerner(new SeekBarEditText.CallbackSeekBarProcessListener() {
						@Override
						public void CallbackSeekBarProcess(int nBarValue) {
							// A confirmed value of 0 is ignored, so the stored adjustment can be
							// changed to any positive amount but not cleared from this dialog.
							if(nBarValue>0)
								m_configManage.setAdjustMonthUsage(nBarValue * 1024L * 1024L);
						}
					});
					
					trafficLimit.show();
				}
			});
		}

		if (m_imgViewPackageDay != null) {
			m_imgViewPackageDay.setOnClickListener(new PackageDayOnclick());
		}

		// Tapping the whole row forwards to the icon with performClick, so PackageDayOnclick is
		// the one place this dialog is built.
		if (m_rlayViewPackageDay != null) {
			m_rlayViewPackageDay.setOnClickListener(new RelativeLayout.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_imgViewPackageDay != null) {
						m_imgViewPackageDay.performClick();
					}
				}
			});
		}

		if (m_imgViewPackageLimit != null) {
			m_imgViewPackageLimit.setOnClickListener(new PackageLimitOnclick());
		}

		// Same forwarding as the day row, here to PackageLimitOnclick.
		if (m_rlayViewPackageLimit != null) {
			m_rlayViewPackageLimit.setOnClickListener(new RelativeLayout.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (m_imgViewPackageLimit != null) {
						m_imgViewPackageLimit.performClick();
					}
				}
			});
		}
		
		if (m_chkDataMonitor != null) {
			m_chkDataMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					m_configManage.setGPRSMonitorEnable(isChecked);
					m_configManage.setWiFiMonitorEnable(isChecked);
					// Restarts the monitor, which runs only while a flag is on.
					LogicFactory.getNetTrafficLogic(m_context).startupMonitor();

					Toast.makeText(
							getApplicationContext(),
							isChecked ? (buttonView.getText() + getString(R.string.enable_net_traffic_text))
									: (buttonView.getText() + getString(R.string.disable_net_traffic_text)),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		if (m_chkShowStatusBar != null) {
			m_chkShowStatusBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the logic layer is told here; unlike the monitor switch, this handler
					// writes nothing to m_configManage itself.
					LogicFactory.getNetTrafficLogic(m_context).enableStatusBar(isChecked);
				}
			});
		}
	}
	
	/**
	 * Opens the reminder dialog for one threshold index, recomputing that threshold's allowed
	 * range and step values from the other threshold before every show.
	 */
	class QutoaImageViewListener implements RelativeLayout.OnClickListener{
		protected int m_iIndex=0;
		protected int m_nSpinnerPromptId=0;
		QutoaImageViewListener(int iIndex){
			m_iIndex=iIndex;
		}
		
		@Override
		public void onClick(View v) {
			// Must come first: it sets m_nSpinnerPromptId and the start, end and adapter that the
			// dialog setup below reads.
			setQuotaData(m_iIndex);
			
			RemindQuotaData remindQuotaData=m_remindQuotaData[m_iIndex];
			
			LimitRemindCallback callbackLimitRemind=new LimitRemindCallback();
			callbackLimitRemind.setIndex(m_iIndex);
			
			SeekBarLimitCtrl trafficLimit = new SeekBarLimitCtrl(m_Context);

			trafficLimit.setDlgTitle(getString(m_nSpinnerPromptId));
			trafficLimit.setDlgSeekMax(remindQuotaData.nQuotaEnd);
			trafficLimit.setDlgSeekMin(remindQuotaData.nQuotaStart);
			trafficLimit.setDlgMinText(String.valueOf(remindQuotaData.nQuotaStart));
			trafficLimit.setDlgMaxText(String.valueOf(remindQuotaData.nQuotaEnd));
			trafficLimit.setDlgSeekbarAdsorption(remindQuotaData.arrayAdapter);
			trafficLimit.setDlgEditValue( remindQuotaData.nQuotaData);
			trafficLimit.setLimitValue(m_configManage.getSettingPackageLimit());
			trafficLimit.setConfirmListerner(callbackLimitRemind);

			trafficLimit.show();
		}
		
		/**
		 * Index 0 gets the range 5 up to the second threshold's value; index 1 gets the first
		 * threshold's value up to 200. With thresholds 60 and 90, the first dialog spans 5 to 90
		 * and the second 60 to 200, so each range ends at the other threshold.
		 */
		protected void setQuotaData(int i){
			
			for(int j=0;j<2;j++){
				RemindQuotaData remindQuotaData=m_remindQuotaData[i];
				if (i==0){
					m_nSpinnerPromptId = R.string.setting_traffice_remind_1st;
					
					remindQuotaData.nQuotaStart=5;
					remindQuotaData.nQuotaEnd=m_remindQuotaData[i + 1].nQuotaData;
					this.getAllRemind(remindQuotaData.arrayAdapter, remindQuotaData.nQuotaStart, remindQuotaData.nQuotaEnd);
				}
				else if(1==i){
					m_nSpinnerPromptId = R.string.setting_traffice_remind_2nd;
					
					remindQuotaData.nQuotaStart=m_remindQuotaData[i - 1].nQuotaData;
					remindQuotaData.nQuotaEnd=200;
					this.getAllRemind(remindQuotaData.arrayAdapter, remindQuotaData.nQuotaStart, remindQuotaData.nQuotaEnd);
				}
				else if(2==i){
					m_nSpinnerPromptId = R.string.setting_traffice_remind_3rd;
					
					remindQuotaData.nQuotaStart=m_remindQuotaData[i - 1].nQuotaData;
					remindQuotaData.nQuotaEnd=m_remindQuotaData[i + 1].nQuotaData;
					this.getAllRemind(remindQuotaData.arrayAdapter, remindQuotaData.nQuotaStart, remindQuotaData.nQuotaEnd);
				}
				else if(3==i){
					m_nSpinnerPromptId = R.string.setting_traffice_remind_4th;
					
					remindQuotaData.nQuotaStart=m_remindQuotaData[i - 1].nQuotaData;
					remindQuotaData.nQuotaEnd=200;
					this.getAllRemind(remindQuotaData.arrayAdapter, remindQuotaData.nQuotaStart, remindQuotaData.nQuotaEnd);
				}
			}

		}
		
		/**
		 * Refills the adapter with every step of 5 from start up to end inclusive: 5 to 90 gives
		 * 18 entries. Clearing first drops the previous click's entries. If start exceeds end the
		 * adapter stays empty, and an end off the step is not added, so 60 to 73 stops at 70.
		 */
		protected void getAllRemind(ArrayAdapter<String> arrayAdapter,int nQuotaStart,int nQuotaEnd) {
			arrayAdapter.clear();

			for (int i = nQuotaStart ; i <= nQuotaEnd; i = i + 5) {
				arrayAdapter.add(String.format("%d", i));
			}
		}
	}

	/**
	 * Confirm handler of the billing-day dialog, which is set up with 1 to 31; the day is stored
	 * as given and the label redrawn.
	 */
	public class CharageDayCallback implements SeekBarEditText.CallbackSeekBarProcessListener {
		public void CallbackSeekBarProcess(int nBarValue) {
			m_configManage.setSettingPackageDay(nBarValue);
			refashUI();
		}
	}

	public class CharageLimitCallback implements SeekBarEditText.CallbackSeekBarProcessListener {
		public void CallbackSeekBarProcess(int nBarValue) {
			// The long literals make the multiply happen in long: 3000 MB gives 3145728000 bytes,
			// which is above Integer.MAX_VALUE of 2147483647 and would wrap negative in int math.
			m_configManage.setSettingPackageLimit(nBarValue * 1024L * 1024L);
			refashUI();
			// The remind amounts are shares of the limit.
			refashQuotaUiData();
		}
	}
	
	/**
	 * Confirm handler for one reminder dialog. setIndex must be called before the dialog is shown,
	 * since the index defaults to 0 and picks which record and which config slot are written.
	 */
	public class LimitRemindCallback implements SeekBarLimitCtrl.CallbackSeekBarProcessListener {
		protected int m_iIndex=0;
		
		public void CallbackSeekBarProcess(int nBarValue) {
			updateQuotaData( nBarValue);
			
			refashQuotaUiData();
		}
		
		public void setIndex(int iIndex){
			m_iIndex=iIndex;
		}
		
		protected void updateQuotaData(int nValue){
			if(m_iIndex<0||m_iIndex>4){
				return;
			}
			
			// The in-memory record is updated before saving, so the refashQuotaUiData call that
			// follows shows the new value.
			RemindQuotaData selQuotaData=m_remindQuotaData[m_iIndex];
			selQuotaData.nQuotaData=nValue;
			m_configManage.setReminQuota(m_iIndex,selQuotaData.nQuotaData);
		}
	}

	public class PackageDayOnclick implements ImageView.OnClickListener {
		@Override
		public void onClick(View arg0) {
			SeekBarEditText trafficLimit = new SeekBarEditText(m_Context);

			trafficLimit.setDlgTitle(getString(R.string.setting_package_day_spinner_group));
			trafficLimit.setDlgEditUnit(getString(R.string.setting_package_day_seekbar_unit));
			trafficLimit.setDlgSeekMax(31);
			trafficLimit.setDlgSeekMin(1);
			trafficLimit.setDlgMinText("1");
			trafficLimit.setDlgMaxText("31");
			trafficLimit.setDlgEditValue(m_configManage.getSettingPackageDay());

			trafficLimit.setConfirmListerner(new CharageDayCallback());

			trafficLimit.show();
		}
	}

	public class PackageLimitOnclick implements ImageView.OnClickListener {
		@Override
		public void onClick(View arg0) {
			SeekBarEditText trafficLimit = new SeekBarEditText(m_Context);

			trafficLimit.setDlgTitle(getString(R.string.setting_package_limit_spinner_group));
			trafficLimit.setDlgEditUnit(getString(R.string.setting_package_limit_seekbar_unit));
			trafficLimit.setDlgSeekMin(30);
			trafficLimit.setDlgSeekMax(5000);
			trafficLimit.setDlgMinText("30MB");
			trafficLimit.setDlgMaxText("5GB");
			// These MB values start and end at the slider's 30 and 5000 bounds.
			trafficLimit.setDlgSeekbarAdsorption(new int[] { 30, 50, 100, 150, 200, 300, 400, 500, 650, 750, 950, 1000,
					1300, 2000, 3000, 5000 });
			// Divides by NetTraffic.MB_MULTIPLES as refashUI does, so the dialog starts on the
			// same number the label shows.
			trafficLimit.setDlgEditValue((int) (m_configManage.getSettingPackageLimit() / NetTraffic.MB_MULTIPLES));

			trafficLimit.setConfirmListerner(new CharageLimitCallback());

			trafficLimit.show();
		}
	}
	
	/**
	 * Per-threshold state: the clickable views, the stored percentage in nQuotaData, and the range
	 * and adapter rebuilt each time the dialog opens.
	 */
	class RemindQuotaData{
		public RelativeLayout imageView; // 记录用户点击的是哪个值提醒套餐的图标
		public ImageView imgBtn;
		public int nQuotaStart; // 记录提醒起始套餐流量
		public int nQuotaData;
		public int nQuotaEnd; // 记录提醒结束套餐流量
		public ArrayAdapter<String> arrayAdapter;
		
		public RemindQuotaData(){
			nQuotaStart=0;
			nQuotaData=0;
			nQuotaEnd=0;
			arrayAdapter=null;
		}
	}

	private RelativeLayout m_rlayViewPackageDay;
	private RelativeLayout m_rlayViewPackageLimit;

	private TextView m_tvPackageDay;
	private TextView m_tvPackageLimit;
	private TextView m_tvRemind1st;
	private TextView m_tvRemind2nd;
	private TextView m_tvRemindMb1st;
	private TextView m_tvRemindMb2nd;

	private Button m_btnInitApnSetting;
	private Button m_btnWizardSetting;

	private CheckBox m_chkDataMonitor;
	protected CheckBox m_chkShowStatusBar;

	private ImageView m_imgViewPackageDay;
	private ImageView m_imgViewPackageLimit;

	/**
	 * Set to this activity in initUiData and used as the dialog context by the listener classes.
	 */
	private Context m_Context;

	private ConfigManager m_configManage;
}
