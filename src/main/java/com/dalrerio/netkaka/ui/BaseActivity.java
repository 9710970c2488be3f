/*
 * Common base for the app's screens: each resume and pause is reported to two statistics
 * libraries, and screens that call onCreateActivity get a gesture detector whose horizontal
 * scrolls switch to the next or previous screen through ActivityManager. Subclasses call
 * onCreateActivity from their onCreate, as AboutActivity does after setContentView.
 */
package com.dalrerio.netkaka.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.gfan.sdk.statistics.Collector;
import com.mobclick.android.MobclickAgent;

public class BaseActivity extends Activity { 
	Context	m_context = null;
	GestureDetector		m_gestureDetector = null;
	
	GestureDetector.SimpleOnGestureListener m_gestureListener = new GestureDetector.SimpleOnGestureListener() 
	{
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { 
			// distanceX is measured from the previous scroll event and is positive when the finger
			// moves left, so a leftward drag goes to the next screen; one drag delivers several
			// such events.
			if (distanceX > 0) {
                ActivityManager.SwitchNextActivity();
			} else if (distanceX < 0) { 
				ActivityManager.SwitchPreActivity();				
			}
			
			return false; 
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
			return false; 
		} 
	}; 
	
	@Override
	protected void onCreate(Bundle savedinstanceState)
	{
		super.onCreate(savedinstanceState);
        //	用来检测异常情况,同时会收集到Mobclick上。
        MobclickAgent.onError(this);
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		String currentClassName = this.getClass().getName();        	    
        // The concrete subclass name is counted, so each screen is tallied separately.
        Collector.setAppClickCount(currentClassName);   
        Collector.onResume(this);
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        Collector.onPause(this);
        MobclickAgent.onPause(this);
	}
	
    /**
     * Stores the context, points LogicFactory at this activity, builds the detector and registers
     * this activity with ActivityManager under nActivityID.
     */
    public void onCreateActivity(Context context, int nActivityID)
    {
    	m_context = context;
      
    	//	Set context to LogicFactory
        LogicFactory.SetContext(this);
        
    	m_gestureDetector = new GestureDetector(this.m_gestureListener); 
        //	配置友盟: 设置发送统计策略
        MobclickAgent.setReportPolicy(4);
    	ActivityManager.setActivity(this, nActivityID);
    } 
    
    public void SetActivityTitle(String strTitle)
    {
        // The result reads the app name, then "--", then strTitle; a title X gives the app name
        // followed by --X.
        String strText = getString(R.string.app_name);
        strText += "--";
        strText += strTitle;
        setTitle(strText);
    }
    
	public boolean onTouchEvent(MotionEvent event) { 
		// Screens that never call onCreateActivity have no detector. The others claim the
		// gesture, so its moves reach onScroll.
		if (m_gestureDetector != null) {
			m_gestureDetector.onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event); 
    } 
	
}
