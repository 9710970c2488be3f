/*
 * Lets the user pick a date range and a network type for a traffic report, then hands the query to
 * a list screen through a shared global parameter. onCreate binds the views through InitUiData,
 * which defaults the range to the current billing month from the configured package day and wires
 * every button. Each time the screen resumes, RefashUI first takes any pending ReportQueryParam
 * from Global, then shows the dates. Tapping a date sets which field is being edited, loads that
 * date into m_nYear, m_nMonth and m_nDay, and opens a reused DatePickerDialog whose listener
 * writes the result back. The preset buttons compute a range and call queryTrafficHistory, which
 * stores the parameter in Global and switches screens.
 */
package com.dalrerio.netkaka.ui;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.model.ReportQueryParam;
import com.dalrerio.netkaka.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Dates are kept as yyyyMMdd strings in m_strDateStart and m_strDateEnd; the paths that change
 * them either call RefashUI to display them or queryTrafficHistory to pass them on.
 */
public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView m_tvReturn = null;
    private RelativeLayout m_lay_Home = null;
    /**
     * Kept as a field so the tiled background built in InitUiData stays referenced while the
     * layout uses it.
     */
    private BitmapDrawable m_drawable = null;
    
    private TextView m_tvReportDateStartValue = null;
    private TextView m_tvReportDateEndValue = null;
    private Button m_tvReportQueryButton = null;
    private Button m_tvReportQueryToday = null;
    private Button m_tvReportQueryYesterday = null;
    private Button m_tvReportQueryMonth = null;
    private Button m_tvReportQueryLastMonth = null;
    private Button m_tvReportQueryWeek = null;
    private Button m_tvReportQueryLastWeek = null;

    private RelativeLayout m_rlayViewDateStartCur = null;
    private RelativeLayout m_rlayViewDateEndCur = null;
    private ImageView m_rImgViewDateStart = null;
    private ImageView m_rImgViewDateEnd = null;
    
    //start date and end date
    private String m_strDateStart = null;
    /**
     * Both date strings stay null until InitUiData fills them, and RefashUI and DateShowFormat
     * expect them to be set by then.
     */
    private String m_strDateEnd = null;

    //data or wifi
    private RadioButton m_rdoData = null;
    private RadioButton m_rdoWifi = null;
    /**
     * Read once in InitUiData; RefashUI labels the data radio button 3G when this is 5 or more and
     * 2G otherwise.
     */
    private int m_nNetworkType = 0;
    
    private ConfigManager m_configManage = null;
    
    /**
     * Tells the shared listener dsl which date the open picker edits; the click listeners must set
     * it before showDatePickDialog runs.
     */
    private DatePinckerTextEnum m_nNowTextView = null;

    private ImageButton m_btnData = null;
    
    /**
     * Each dialog is created on first use and reused after that; InitUiData sets both to null so
     * the next open builds a fresh one.
     */
    protected DatePickerDialog m_dlgDatePickStart = null;
    protected DatePickerDialog m_dlgDatePickEnd = null;
    
    /**
     * Holds the date to preload into the picker; the month is zero-based, as DatePickerDialog
     * expects.
     */
    private int m_nYear;
    private int m_nMonth;
    private int m_nDay;

    public enum DatePinckerTextEnum{
        DATE_PINCKER_TEXT_START,
        DATE_PINCKER_TEXT_END, 
    }
    
    /**
     * Both dialogs share this listener, so it decides by m_nNowTextView which string to overwrite.
     * monthOfYear is zero-based, so it gets 1 added: month index 0 with day 5 gives the suffix
     * 0105.
     */
    private DatePickerDialog.OnDateSetListener dsl = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            if(m_nNowTextView == DatePinckerTextEnum.DATE_PINCKER_TEXT_START){
                m_strDateStart = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
            }else{
                if(m_nNowTextView == DatePinckerTextEnum.DATE_PINCKER_TEXT_END){
                    m_strDateEnd = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
                }
            }
            
            // RefashUI applies a pending global query parameter before redrawing, so a new
            // parameter marked as new would replace the date just picked.
            RefashUI();      
        };
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        
        super.onCreateActivity(this, 2);
		
        //title
        SetActivityTitle(getString(R.string.navigate_bar_txt_report));
        
        // Views must be bound here, before onResume calls RefashUI, which writes to the date text
        // views.
        InitUiData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on each resume picks up a query parameter another screen may have set in
        // Global while this one was hidden.
        RefashUI();
    }
    
    /**
     * Only sets and shows the range; no query is sent until queryTrafficHistory runs.
     */
    public void QueryHistroy(String strDateStart, String strDateEnd){ 
        m_strDateStart = strDateStart;
        m_strDateEnd = strDateEnd;       
        RefashUI();
    }
    
    protected void InitUiData(){
        //navigate icon 
        m_tvReturn = (ImageView) this.findViewById(R.id.list_btn_back);
        
        m_lay_Home = (RelativeLayout) this.findViewById(R.id.home_lay_main);
        
        //tiled background
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bj);
        // Repeats the bitmap horizontally and stretches its edge pixels vertically (REPEAT on X,
        // CLAMP on Y) to fill the layout.
        m_drawable = new BitmapDrawable(bitmap);
        m_drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        m_drawable.setDither(true);
        m_lay_Home.setBackgroundDrawable(m_drawable);

        m_tvReportQueryButton = (Button) this.findViewById(R.id.report_tv_query_button);
        
        m_tvReportDateStartValue = (TextView) this.findViewById(R.id.report_date_start_value);
        m_tvReportDateEndValue = (TextView) this.findViewById(R.id.report_date_end_value);
        
        m_rImgViewDateStart = (ImageView) this.findViewById(R.id.report_img_date_start);
        m_rImgViewDateEnd = (ImageView) this.findViewById(R.id.report_img_date_end);

        m_tvReportQueryToday = (Button) this.findViewById(R.id.report_tv_query_date_today);
        m_tvReportQueryYesterday = (Button) this.findViewById(R.id.report_tv_query_date_yesterday);
        m_tvReportQueryMonth = (Button) this.findViewById(R.id.report_tv_query_date_month);
        m_tvReportQueryLastMonth = (Button) this.findViewById(R.id.report_tv_query_date_lastmonth);
        m_tvReportQueryWeek = (Button) this.findViewById(R.id.report_tv_query_date_week);
        m_tvReportQueryLastWeek = (Button) this.findViewById(R.id.report_tv_query_date_lastweek);
        
        m_rlayViewDateStartCur = (RelativeLayout) this.findViewById(R.id.report_date_start_cur);
        m_rlayViewDateEndCur = (RelativeLayout) this.findViewById(R.id.report_date_end_cur);
        
        m_rdoData = (RadioButton)this.findViewById(R.id.report_rdo_data);
        m_rdoWifi = (RadioButton)this.findViewById(R.id.report_rdo_wifi);      
        m_btnData = (ImageButton)this.findViewById(R.id.report_btn_egde);
        
        //package day
        m_configManage = ConfigManager.getInstanse(this);
        // Index 0 is the start and index 1 the end of the range computed from the package day. A
        // date that is already set, for example by QueryHistroy, is kept.
        String strRangeDay[] = DateFormatUtils.getRangeOfThisMonthEndToday(m_configManage.getSettingPackageDay());
        if(m_strDateStart == null){
            m_strDateStart = strRangeDay[0];
        }
        
        if(m_strDateEnd == null){
            m_strDateEnd = strRangeDay[1];
        }
        
        // Clearing the dialogs makes the next picker open with a new dialog instead of one from an
        // earlier setup.
        m_dlgDatePickStart = null;
        m_dlgDatePickEnd = null;

        //network type of the SIM card
        m_nNetworkType = LogicFactory.readSIMCardNetworkType();
        
        setComponentsListener();
    }
    
    /**
     * Applies a new query param set elsewhere only once, then shows the dates.
     */
    protected void RefashUI(){
        // ReportQueryParam is consumed once: after its dates are copied, setReportQuerParamNotNew
        // clears the new flag, so later resumes keep the user's own picks.
        ReportQueryParam reportQueryParam = Global.getReportQueryParam();
        if(reportQueryParam != null && reportQueryParam.bIsNew == true){
            m_strDateStart = reportQueryParam.strStartDate;
            m_strDateEnd = reportQueryParam.strEndDate;
            
            Global.setReportQuerParamNotNew();
        }
        
        m_tvReportDateStartValue.setText(DateShowFormat(m_strDateStart));
        m_tvReportDateEndValue.setText(DateShowFormat(m_strDateEnd));
        
        if(m_nNetworkType >= 5){
            m_rdoData.setText(getString(R.string.setting_traffice_swtich_3g));
        }else{
            m_rdoData.setText(getString(R.string.setting_traffice_swtich_2g));
        }
    }
    
    /**
     *  Turns yyyyMMdd into yyyy-MM-dd.
     */
    private String DateShowFormat(String strDate){
        // Strings shorter than 8 characters come back unchanged, but a null date would throw on
        // length(). An eight-digit yyyyMMdd string gains dashes after the 4th and 6th digits.
        String strDateRet = strDate;
        if(strDateRet.length() >= 8)
            strDateRet = strDateRet.substring(0, 4) + "-" + strDateRet.substring(4, 6) + "-" + strDateRet.substring(6, 8);
        
        return strDateRet;
    }
    
    /**
     * Only a string of exactly 8 characters is parsed. Any other length leaves the previous picker
     * values, or zeros before the first parse. One is subtracted from the month for the zero-based
     * picker.
     */
    private void SetDateToDatePinckerDlg(String strDate){
        // yyyyMMdd
        if(strDate.length() == 8){
            m_nYear = Integer.valueOf(strDate.substring(0,4));
            m_nMonth = Integer.valueOf(strDate.substring(4,6)) - 1;
            m_nDay = Integer.valueOf(strDate.substring(6,8));
        }
    }

    private void showDatePickDialog()
    {
        // Only the dialog for the field being edited is touched, so each dialog keeps its own
        // state.
        if(m_nNowTextView == DatePinckerTextEnum.DATE_PINCKER_TEXT_START)
        {
            if(m_dlgDatePickStart == null)
            {
                m_dlgDatePickStart = new DatePickerDialog(this, dsl, m_nYear, m_nMonth, m_nDay);
            }
            else {
                // A reused dialog would otherwise still show the date from its last use, so it is
                // reset to the stored value.
                m_dlgDatePickStart.updateDate(m_nYear, m_nMonth, m_nDay);
            }
            m_dlgDatePickStart.show();
        }
        else if(m_nNowTextView == DatePinckerTextEnum.DATE_PINCKER_TEXT_END)
        {   
            if(m_dlgDatePickEnd == null)
            {
                m_dlgDatePickEnd = new DatePickerDialog(this, dsl, m_nYear, m_nMonth, m_nDay);
            }
            else {
                m_dlgDatePickEnd.updateDate(m_nYear, m_nMonth, m_nDay);
            }
            m_dlgDatePickEnd.show();
        }
    }
    
    /**
     * start date
     *
     */
    public class DateStartOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The order matters: the target must be set before the dialog opens, because dsl reads
            // it when the user confirms.
            m_nNowTextView = DatePinckerTextEnum.DATE_PINCKER_TEXT_START;      
            SetDateToDatePinckerDlg(m_strDateStart);
            showDatePickDialog();
        }
    }
    
    /**
     * end date
     *
     */
    public class DateEndOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            m_nNowTextView = DatePinckerTextEnum.DATE_PINCKER_TEXT_END;
            SetDateToDatePinckerDlg(m_strDateEnd);
            showDatePickDialog();
        }
    }

    private void setComponentsListener()
    {
        //start day pick
        if (m_rlayViewDateStartCur != null) {
            // The layout row and the calendar icon open the same picker, so either can be tapped.
            m_rlayViewDateStartCur
                    .setOnClickListener(new DateStartOnclickListener());
        }

        if (m_rImgViewDateStart != null) {
            m_rImgViewDateStart
                    .setOnClickListener(new DateStartOnclickListener());
        }

        //end day pick
        if (m_rlayViewDateEndCur != null) {
            m_rlayViewDateEndCur
                    .setOnClickListener(new DateEndOnclickListener());
        }

        if (m_rImgViewDateEnd != null) {
            m_rImgViewDateEnd
                    .setOnClickListener(new DateEndOnclickListener());
        }

        if (m_btnData != null) {
            // Writes 19 sample records (i from 1 to 19), one per day going back from now, all on
            // RMNET0. Receive and transmit are each in [0, 1000000) and total is their sum; the
            // random generator is seeded with the current time.
            m_btnData.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
					// builds random sample traffic for the past days
					List<NetTraffic> diffs = new ArrayList<NetTraffic>();
					Calendar calendar = Calendar.getInstance();
					Random random = new Random(calendar.getTimeInMillis());
					for (int i = 1; i < 20; ++i) {
						NetTraffic itemNetTraffic = new NetTraffic();
						itemNetTraffic.setTime(calendar.getTimeInMillis());
						itemNetTraffic.setDevice(DeviceEnum.RMNET0);
						
						itemNetTraffic.setReceive(random.nextInt(1000000));
						itemNetTraffic.setTransmit(random.nextInt(1000000));
						itemNetTraffic.setTotal(itemNetTraffic.getReceive() + itemNetTraffic.getTransmit());

						diffs.add(itemNetTraffic);

						// Steps the timestamp back one day, so record i is stamped i-1 days before
						// now.
						calendar.add(Calendar.DAY_OF_MONTH, -1);
					}
					DaoFactory.getNetTrafficDao(ReportActivity.this).updateTrafficLog(diffs);
				}
            });
        }
        
        //today
        if (m_tvReportQueryToday != null) {
            m_tvReportQueryToday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Today and yesterday send the query with the detail flag true; the range
                    // presets and the query button send false.
                    m_strDateStart = DateFormatUtils.getCurDay();
                    m_strDateEnd = DateFormatUtils.getCurDay();
                    
                    queryTrafficHistory(true);
                }
            });
        }

        //yesterday
        if (m_tvReportQueryYesterday != null) {
            m_tvReportQueryYesterday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.add handles month and year rollover, so the day after a month start
                    // gives the last day of the previous month.
                    calendar.add(Calendar.DATE, -1);
                    String strYesterday = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();
                    
                    m_strDateStart = strYesterday;
                    m_strDateEnd = strYesterday;
 
                    queryTrafficHistory(true);
                }
            });
        }
        
        //this week
        if (m_tvReportQueryWeek != null) {
            m_tvReportQueryWeek.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same package-day rule as the default range, but for the week; index 0 is the
                    // start and index 1 the end.
                    String[] strRange = DateFormatUtils.getRangeOfThisWeekEndToday(m_configManage.getSettingPackageDay());
                    
                    m_strDateStart = strRange[0];
                    m_strDateEnd = strRange[1];
                    
                    queryTrafficHistory(false);
                }
            });
        }

        //this month
        if (m_tvReportQueryMonth != null) {
            m_tvReportQueryMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String[] strRange = DateFormatUtils.getRangeOfThisMonthEndToday(m_configManage.getSettingPackageDay());
                    
                    m_strDateStart = strRange[0];
                    m_strDateEnd = strRange[1];

                    queryTrafficHistory(false);
                }
            });
        }
        
        //last week
        if (m_tvReportQueryLastWeek != null) {
            m_tvReportQueryLastWeek.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();

                    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting it lands on the
                    // Saturday before this week; going back 6 more days reaches that week's
                    // Sunday. Wednesday (4): back 4 gives last Saturday, back 6 more gives the
                    // Sunday before it.
                    int nDay = calendar.get(Calendar.DAY_OF_WEEK);
                    
                    //Sunday 1, Monday 2, and so on...
                    calendar.add(Calendar.DAY_OF_MONTH, -nDay);
                    m_strDateEnd = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();
                    
                    calendar.add(Calendar.DAY_OF_MONTH, -6);
                    m_strDateStart = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();
                   
                    queryTrafficHistory(false);
                }
            });
        }
        
        //last month
        if (m_tvReportQueryLastMonth != null) {
            m_tvReportQueryLastMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    
                    int nCurDay = calendar. get(Calendar.DAY_OF_MONTH);
                    int nPackageDay = m_configManage.getSettingPackageDay();

                    // The billing period starts on the package day. If today is on or past it, the
                    // current period began this month and the previous one began a month earlier.
                    // Otherwise the current period began last month and the previous one began two
                    // months back.
                    if(nCurDay >= nPackageDay)
                    {
                        //last month
                        calendar.set(Calendar.DAY_OF_MONTH, nPackageDay);
                        // With package day 10 and today the 15th, the start becomes the 10th of
                        // last month. The end, one month on minus a day, becomes the 9th of this
                        // month.
                        calendar.add(Calendar.MONTH, -1);
                        m_strDateStart = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();
                        
                        calendar.add(Calendar.MONTH, 1);
                        // The end is the day before the next period's start, so periods meet
                        // without overlap.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        m_strDateEnd = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();

                    }else{
                        //more early one month.
                        calendar.set(Calendar.DAY_OF_MONTH, nPackageDay);
                        // With package day 10 and today the 5th, the start is the 10th two months
                        // back and the end is the 9th of last month.
                        calendar.add(Calendar.MONTH, -2);
                        m_strDateStart = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();
                        
                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        m_strDateEnd = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();       
                    }
                    
                    queryTrafficHistory(false);
                }
            });
        }
        
        if (m_tvReportQueryButton != null) {
            m_tvReportQueryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends whatever range is currently shown, including dates picked by hand,
                    // without the detail flag.
                    queryTrafficHistory(false);
                }
            });
        }

        if (m_tvReturn != null) {
        	m_tvReturn.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
        			// Closing only this activity returns to whatever screen is below it in the
        			// back stack.
        			ReportActivity.this.finish();
				}
            });
        }       
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

	/**
	 * Builds the parameter from the current dates. The device is set to WIFI0 only when the Wi-Fi
	 * radio is checked; otherwise it stays as the constructor left it.
	 */
	protected void queryTrafficHistory(boolean bIsDetail) {
		ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
		reportQueryParam.strStartDate = m_strDateStart;
		reportQueryParam.strEndDate = m_strDateEnd;
		reportQueryParam.bIsDetal = bIsDetail;
		if(m_rdoWifi.isChecked()){
			reportQueryParam.deviceEnum = DeviceEnum.WIFI0;
		}

		// RefashUI reads the same global slot on resume and applies it only while its bIsNew flag
		// is set.
		Global.setReportQueryParam(reportQueryParam);
		Global.setWizardParent(2);
		
        ActivityManager.SwitchReportListActivity();
	}
}
