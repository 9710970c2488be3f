/*
 * Shows Wi-Fi traffic totals for today, this week and this month on one card of a paged flipper,
 * and routes the user either to a neighbouring card or to a report. Both constructors call
 * InitUiCtrl, which inflates the layout and wires click and gesture listeners. setCallBack then
 * gives the card its page count, its index and the paging callback. RefreshUI reads the three
 * totals and uses the index to decide which arrows show. Flings and arrow taps only ask the
 * callback to change page, while tapping a figure stores a ReportQueryParam in Global and opens
 * the report list.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.logic.TrafficUsageItem;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.Consts;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.model.ReportQueryParam;
import com.dalrerio.netkaka.util.DateFormatUtils;

public class WifiDataDetailCardView  extends FlipperChildView implements View.OnClickListener
{
	RelativeLayout		m_layMain;
	TextView            m_tvToday;  
	TextView            m_tvWeek;  
	TextView            m_tvMonth;  
	RelativeLayout 		m_img_Arrow_Left;
	RelativeLayout 		m_img_Arrow_Right;
	RelativeLayout		m_layDataPercent;
	ImageView 			m_img_green_type;  
	CallbackSurveyChangePageListener               m_callbackViewFlipper; 
	/**
	 * Until setCallBack runs, count 1 and index 0 make the card both the first and last page, so
	 * RefreshUI hides both arrows.
	 */
	int					m_nFlipperCount = 1;
	int					m_nFlipperIndex = 0;	
	public boolean		m_bIsInit = false;
	Context m_context;
	private ConfigManager m_configManage;
	
	public WifiDataDetailCardView(Context pContext)
	{
		super(pContext);
		m_context = pContext;
		InitUiCtrl();
	}
	public WifiDataDetailCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_context = context;
		InitUiCtrl();
	}		

	/**
	 * Runs from the constructor body, after field initializers, so m_gestureListener already
	 * exists when the detector is built here.
	 */
	public void InitUiCtrl() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.data_detail_card_view, this, true);
		
		m_layMain = (RelativeLayout)  findViewById(R.id.item_lay_main);
		m_tvToday = (TextView)  findViewById(R.id.data_card_today);
		m_tvWeek = (TextView)  findViewById(R.id.data_card_week);
		m_tvMonth = (TextView)  findViewById(R.id.data_card_month);
		m_tvToday.setOnClickListener(this);
		m_tvWeek.setOnClickListener(this);
		m_tvMonth.setOnClickListener(this);
		
		m_img_Arrow_Left =(RelativeLayout) findViewById(R.id.data_card_arrow_left);
		m_img_Arrow_Right =(RelativeLayout) findViewById(R.id.data_card_arrow_right);
		m_img_green_type = (ImageView) findViewById(R.id.data_img_green_type); 
		m_img_green_type.setImageResource(R.drawable.wifi_green_ball); 
		
		m_gestureDetector = new GestureDetector(m_gestureListener);
		
		m_configManage = ConfigManager.getInstanse(m_context);
		
		// A long-clickable view makes View.onTouchEvent consume ACTION_DOWN, so the rest of the
		// gesture reaches onTouchEvent and the detector can see a full fling.
		setLongClickable(true);
		
		m_img_Arrow_Left.setOnClickListener(this);
		m_img_Arrow_Right.setOnClickListener(this);
	}
	
	
	
	@Override
	public void RefreshUI()
	{
		super.RefreshUI();
		// 获取今日数据
		TrafficUsageItem itemUsage = LogicFactory.getNetTrafficLogic(m_context).QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_TODAY, DeviceEnum.WIFI0);
		String strDataValue;
		long lUsage;
		// When a query returns null the text view keeps whatever it showed before; it is not
		// cleared.
		if(itemUsage != null)
		{
			lUsage = itemUsage.lUsage ;
			strDataValue = String.format("%s", NetTraffic.FormatTrafficText(lUsage));
			m_tvToday.setText(strDataValue);
		}

		// 获取一周数据
		itemUsage = LogicFactory.getNetTrafficLogic(m_context).QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_WEEK, DeviceEnum.WIFI0);
		if(itemUsage != null)
		{
			lUsage = itemUsage.lUsage ;
			strDataValue = String.format("%s", NetTraffic.FormatTrafficText(lUsage));
			m_tvWeek.setText(strDataValue);
		}
		// 获取月数据
		itemUsage = LogicFactory.getNetTrafficLogic(m_context).QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.WIFI0);
		if(itemUsage != null)
		{
			lUsage = itemUsage.lUsage ;
			strDataValue = String.format("%s", NetTraffic.FormatTrafficText(lUsage));
			m_tvMonth.setText(strDataValue);
		}

		m_img_Arrow_Left.setVisibility(View.VISIBLE);
		m_img_Arrow_Right.setVisibility(View.VISIBLE);
		// For example, with count 3 and index 2 the left arrow stays visible and the right one is
		// hidden; with count 1 both are hidden.
		if(m_nFlipperIndex == 0)
		{
			m_img_Arrow_Left.setVisibility(View.INVISIBLE);
		}
		if(m_nFlipperIndex == (m_nFlipperCount-1))
		{
			m_img_Arrow_Right.setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * Must be called before RefreshUI for the arrows to reflect the real page position; a null
	 * callback turns off paging from flings and arrows.
	 */
	public void setCallBack(CallbackSurveyChangePageListener callbackViewFlipper, int nFlipperCount, int nFlipperIndex)
	{
		m_nFlipperCount = nFlipperCount;
		m_nFlipperIndex = nFlipperIndex;
		m_callbackViewFlipper = callbackViewFlipper;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view's own touch result is returned and the detector's result is ignored, so the
		// detector only observes events.
		boolean bSuccess = super.onTouchEvent(event);
		m_gestureDetector.onTouchEvent(event);
		return bSuccess;		
	}	
	
	GestureDetector m_gestureDetector = null;
	GestureDetector.SimpleOnGestureListener m_gestureListener = new GestureDetector.SimpleOnGestureListener() {
       @Override
       public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // Returning true reports scrolls as handled, so the detector keeps tracking the gesture
          // until it can end in a fling.
          return true;
       }
       @Override
       public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

           // A leftward swipe gives a positive e1-minus-e2 difference, so a finger moving from
           // x=400 to x=100 yields 300 and means next page, provided 300 exceeds the minimum
           // distance and the horizontal speed exceeds the minimum velocity. The mirrored case
           // means previous page.
           if (e1.getX() - e2.getX() > Consts.FLING_MIN_DISTANCE && Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY) {
       		if(m_callbackViewFlipper != null)
    			m_callbackViewFlipper.CallBackShowNextPage();
           } else if(e2.getX() - e1.getX() > Consts.FLING_MIN_DISTANCE && Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY) {
       		if(m_callbackViewFlipper != null)
    			m_callbackViewFlipper.CallBackShowPrevPage();
           }

           return true;
       }
        
    };
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.data_card_arrow_left:
			if(m_callbackViewFlipper != null)
    			m_callbackViewFlipper.CallBackShowPrevPage();
			break;
		case R.id.data_card_arrow_right:
			if(m_callbackViewFlipper != null)
    			m_callbackViewFlipper.CallBackShowNextPage();
			break;
		
		// Today's report uses the current day as both start and end, and is the only case that
		// sets bIsDetal to true.
		case R.id.data_card_today:
		{
			ReportQueryParam reportQueryParam =  new ReportQueryParam(m_context);
			reportQueryParam.strStartDate = DateFormatUtils.getCurDay();
			reportQueryParam.strEndDate = reportQueryParam.strStartDate;
			reportQueryParam.bIsDetal  = true;
			reportQueryParam.deviceEnum = DeviceEnum.WIFI0;
			// The query is handed over through Global, not passed to the switch call, so it is
			// stored before SwitchReportListActivity runs.
			Global.setReportQueryParam(reportQueryParam);
			Global.setWizardParent(1);
			ActivityManager.SwitchReportListActivity();
		}
		break;
		case R.id.data_card_week:
		{
			ReportQueryParam reportQueryParam =  new ReportQueryParam(m_context);
			// The week range depends on the package day from the settings; element 0 becomes the
			// start date and element 1 the end date.
			String[] strWeekRange = DateFormatUtils.getRangeOfThisWeekEndToday(m_configManage.getSettingPackageDay());
			reportQueryParam.strStartDate = strWeekRange[0];
			reportQueryParam.strEndDate = strWeekRange[1];
			reportQueryParam.bIsDetal  = false;
			reportQueryParam.deviceEnum = DeviceEnum.WIFI0;
			Global.setReportQueryParam(reportQueryParam);
			Global.setWizardParent(1);
			ActivityManager.SwitchReportListActivity();
		}
		break;
		case R.id.data_card_month:
		{
			ReportQueryParam reportQueryParam =  new ReportQueryParam(m_context);
			// Same as the week case, but the range comes from the month helper, again keyed on the
			// configured package day.
			String[] strMonthRange = DateFormatUtils.getRangeOfThisMonthEndToday(m_configManage.getSettingPackageDay());
			reportQueryParam.strStartDate = strMonthRange[0];
			reportQueryParam.strEndDate = strMonthRange[1];
			reportQueryParam.bIsDetal  = false;
			reportQueryParam.deviceEnum = DeviceEnum.WIFI0;
			Global.setReportQueryParam(reportQueryParam);
			Global.setWizardParent(1);
			ActivityManager.SwitchReportListActivity();
		}
		break;
		default:  
			break;  
		}
	}
}
