/*
 * Shows mobile-data usage for the RMNET0 device for today, this week and this month as one page of
 * a flipper. RefreshUI fills the three texts and shows or hides the arrows from the page index and
 * count stored by setCallBack, so setCallBack must run first. Arrow taps and horizontal flings ask
 * the CallbackSurveyChangePageListener for the previous or next page. Tapping a usage text stores
 * a ReportQueryParam and a parent value in Global, then switches to the report list activity.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class DataDetailCardView extends FlipperChildView implements View.OnClickListener {
	
	RelativeLayout m_layMain;
	TextView m_tvToday;
	TextView m_tvWeek;
	TextView m_tvMonth;
	RelativeLayout m_layDataPercent;
	
	RelativeLayout m_img_Arrow_Left;
	RelativeLayout m_img_Arrow_Right;
	
	GestureDetector			m_gestureDetector = null;
	Context					m_context;
	private ConfigManager	m_configManage;
	
	/**
	 * Owner that turns page requests into flips; while it is null, arrows and flings do nothing.
	 */
	CallbackSurveyChangePageListener m_callbackViewFlipper;
	
	public DataDetailCardView(Context context) {
		super(context);
		m_context = context;
		
		InitUiCtrl ();
	}
	
	public DataDetailCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		
		InitUiCtrl ();
	}

    public void InitUiCtrl () {
        // Init the layout
    	String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext ().getSystemService (infService);
		li.inflate (R.layout.data_detail_card_view, this, true);
		
    	m_layMain = (RelativeLayout)findViewById (R.id.item_lay_main);
    	m_tvToday = (TextView)findViewById (R.id.data_card_today);
    	m_tvWeek = (TextView)findViewById (R.id.data_card_week);
    	m_tvMonth = (TextView)findViewById (R.id.data_card_month);
    	m_tvToday.setOnClickListener(this);
    	m_tvWeek.setOnClickListener(this);
    	m_tvMonth.setOnClickListener(this);
    	m_img_Arrow_Left = (RelativeLayout)findViewById (R.id.data_card_arrow_left);
    	m_img_Arrow_Right = (RelativeLayout)findViewById (R.id.data_card_arrow_right);
    	
    	m_configManage = ConfigManager.getInstanse (m_context);
    	
    	m_gestureDetector = new GestureDetector (m_gestureListener);
    	// A view that is neither clickable nor long-clickable returns false on ACTION_DOWN and
    	// gets no further events of that gesture. Being long-clickable lets super.onTouchEvent
    	// claim the stream, so the detector sees the whole fling.
    	this.setLongClickable (true);
    	
    	m_img_Arrow_Left.setOnClickListener (this);
    	m_img_Arrow_Right.setOnClickListener (this);
	}
    
    /****************************/
    /***        LOGIC         ***/
    /****************************/

	@Override
	public void RefreshUI() {
		super.RefreshUI ();
		
		TrafficUsageItem	itemUsage = null;
		long				lUsage; 
    	String				strDataValue;
		
    	itemUsage = LogicFactory.getNetTrafficLogic (m_context).QueryTrafficUsage (
    			TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_TODAY, DeviceEnum.RMNET0 );
    	// Each period is filled independently; a null result leaves that text as it was.
    	if (itemUsage != null)
    	{
    		lUsage = itemUsage.lUsage;
    		strDataValue = String.format("%s", NetTraffic.FormatTrafficText (lUsage) );
    		m_tvToday.setText(strDataValue);
    	}

    	itemUsage = LogicFactory.getNetTrafficLogic (m_context).QueryTrafficUsage (
    			TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_WEEK, DeviceEnum.RMNET0);
    	if (itemUsage != null)
    	{
    		lUsage = itemUsage.lUsage;
    		strDataValue = String.format("%s", NetTraffic.FormatTrafficText (lUsage) );
    		m_tvWeek.setText(strDataValue);
    	}
    	
    	itemUsage = LogicFactory.getNetTrafficLogic (m_context).QueryTrafficUsage (
    			TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.RMNET0);
    	if (itemUsage != null)
    	{
    		lUsage = itemUsage.lUsage;
    		strDataValue = String.format("%s", NetTraffic.FormatTrafficText (lUsage) );
    		m_tvMonth.setText(strDataValue);
    	}

    	// Both arrows are shown first, then hidden at the ends. With 3 pages, index 0 hides the
    	// left arrow and index 2 hides the right; a single page (count 1, index 0) hides both.
    	m_img_Arrow_Left.setVisibility(View.VISIBLE);
    	m_img_Arrow_Right.setVisibility(View.VISIBLE);
    	
    	if (0 == m_nFlipperIndex)
    	{
    		m_img_Arrow_Left.setVisibility(View.INVISIBLE);
    	}
    	if (m_nFlipperIndex == m_nFlipperCount - 1)
    	{
    		m_img_Arrow_Right.setVisibility(View.INVISIBLE);
    	}
	}
	
	/**
	 * Call before RefreshUI so the arrows use the right index and count; the listener may be null.
	 */
	public void setCallBack (CallbackSurveyChangePageListener callbackViewFlipper, int nFlipperCount, int nFlipperIndex)
	{
		m_nFlipperCount = nFlipperCount;
		m_nFlipperIndex = nFlipperIndex;
		m_callbackViewFlipper = callbackViewFlipper;
	}
	
	/****************************/
    /***    UI operate        ***/
    /****************************/
    
    // Lets the gesture detector see every touch event as well
	@Override  
    public boolean onTouchEvent (MotionEvent event) {  
        // The return value comes from the normal handling, not from the detector, so fling
        // detection never changes what the view reports.
        boolean bSuccess = super.onTouchEvent(event);  
          
        m_gestureDetector.onTouchEvent(event);  
          
        return bSuccess;  
    }

    GestureDetector.SimpleOnGestureListener m_gestureListener 
    	= new GestureDetector.SimpleOnGestureListener()
    {
        @Override  
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
            return true;
        }    	
        
        @Override  
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
        	// A fling counts only when the horizontal travel exceeds Consts.FLING_MIN_DISTANCE and
        	// the horizontal speed exceeds Consts.FLING_MIN_VELOCITY. A leftward move (start x
        	// larger than end x) asks for the next page, a rightward move for the previous one.
        	if (e1.getX() - e2.getX() > Consts.FLING_MIN_DISTANCE 
        			&& Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY)
    		{
            	// right to left
            	if (m_callbackViewFlipper != null)
            	{
            		m_callbackViewFlipper.CallBackShowNextPage ();
            	}
    		}
    		else if (e2.getX() - e1.getX() > Consts.FLING_MIN_DISTANCE 
    					&& Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY)
    		{
               	// left to right
            	if (m_callbackViewFlipper != null)
            	{
            		m_callbackViewFlipper.CallBackShowPrevPage ();
            	}
    		}      
    		
            // Returns true even when neither direction matched, so a short or slow fling is
            // consumed without effect.
            return true;  
        }
    };

    
    /*****************************/
	/***       DEAL FUNC       ***/
	/*****************************/
    @Override
	public void onClick(View uiView) {
        // Each usage text stores its query in Global and opens the report list. Each also sets
        // Global.setWizardParent(1), the value WizardActivity passes to
        // ActivityManager.SwitchActivity when its wizard finishes.
        switch (uiView.getId())
        {
        case R.id.data_card_arrow_left:
        	if (m_callbackViewFlipper != null)
        	{
        		m_callbackViewFlipper.CallBackShowPrevPage ();
        	}
        	break;
        case R.id.data_card_arrow_right:
        	if (m_callbackViewFlipper != null)
        	{
        		m_callbackViewFlipper.CallBackShowNextPage ();
        	}
        	break;
        case R.id.data_card_today:
            {
            	ReportQueryParam reportQueryParam = new ReportQueryParam (m_context);
            	// Today's report is a detailed one whose start and end are both the current day.
            	reportQueryParam.strStartDate = DateFormatUtils.getCurDay ();
            	reportQueryParam.strEndDate = reportQueryParam.strStartDate;
            	reportQueryParam.bIsDetal = true;
            	Global.setReportQueryParam (reportQueryParam);
            	Global.setWizardParent (1);
        		ActivityManager.SwitchReportListActivity ();
            }
        	break;
        case R.id.data_card_week:
            {
            	ReportQueryParam reportQueryParam = new ReportQueryParam (m_context);
            	// The range depends on the saved package day; index 0 is the start and index 1 the
            	// end, and unlike today's report it is not detailed.
            	String [] strWeekRange = DateFormatUtils.getRangeOfThisWeekEndToday (m_configManage.getSettingPackageDay ());
            	reportQueryParam.strStartDate = strWeekRange [0];
            	reportQueryParam.strEndDate = strWeekRange [1];
            	reportQueryParam.bIsDetal = false;
            	Global.setReportQueryParam (reportQueryParam);
            	Global.setWizardParent (1);
        		ActivityManager.SwitchReportListActivity ();
            }
        	break;
        case R.id.data_card_month:
            {
            	ReportQueryParam reportQueryParam = new ReportQueryParam (m_context);
            	// Same as the week case, but with the month range built from the package day.
            	String [] strMonthRange = DateFormatUtils.getRangeOfThisMonthEndToday (m_configManage.getSettingPackageDay ());
            	reportQueryParam.strStartDate = strMonthRange [0];
            	reportQueryParam.strEndDate = strMonthRange [1];
            	reportQueryParam.bIsDetal = false;
            	Global.setReportQueryParam (reportQueryParam);
            	Global.setWizardParent (1);
        		ActivityManager.SwitchReportListActivity ();
            }
        	break;
        }
	}
}
