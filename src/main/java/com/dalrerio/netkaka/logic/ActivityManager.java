/*
 * Keeps static references to one MainActivity group (id 0) and five screen activities (ids 1 to
 * 5), along with the id most recently registered. setActivity stores an activity and makes its id
 * current; getActivity reads it back. The next, previous and switch calls compute a target id and
 * hand it to the registered main group, and do nothing while no group is registered.
 * closeAllActivity finishes every stored activity, clears the references and resets the id to 1.
 */
package com.dalrerio.netkaka.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.TrafficeListActivity;

/**
 *           Description: 全局Activity管理类  控制中心
 */
public class ActivityManager {
	/**
	 * Current tab id, 1 to 4 as cycled by next/previous; 0 while the main group is registered;
	 * reset to 1 on close.
	 */
	protected static int  s_nCurSelId=1;
	
	protected static MainActivity	s_mainActivityGroup=null;
	
	protected static Activity	s_homeActivity=null;
	protected static Activity	s_monitorActivity=null;
	protected static Activity	s_reportActivity=null;
	protected static Activity	s_settingActivity=null;
	protected static Activity	s_moreActivity=null;
	
	public static int  getCurSelId(){
		return s_nCurSelId;
	}
	/**
	 * Only ids 0 to 5 are accepted; any other id returns false and changes nothing. Id 0 casts the
	 * argument to MainActivity, so registering any other activity under 0 throws
	 * ClassCastException.
	 */
	public static boolean setActivity(Activity activity,int  nActivityId){
		boolean  bSuccess=true;
		switch(nActivityId){
			case 0:
				s_nCurSelId=0;
				s_mainActivityGroup=(MainActivity)activity;
				break;
			case 1:			
				s_nCurSelId=nActivityId;
				s_homeActivity=activity;
				break;
			case 2:
				s_nCurSelId=nActivityId;
				s_monitorActivity=activity;
				break;
			case 3:
				s_nCurSelId=nActivityId;
				s_reportActivity=activity;
				break;
			case 4:
				s_nCurSelId=nActivityId;
				s_settingActivity=activity;
				break;
			case 5:
				s_nCurSelId=nActivityId;
				s_moreActivity=activity;
				break;
			default:
				bSuccess=false;
				break;
		}
		return bSuccess;
	}

	/**
	 * Returns null for an id outside 0 to 5, or for a slot that was never set or has been cleared.
	 */
	public static Activity  getActivity(int  nActivityId){
		Activity  activity=null;
		switch(nActivityId){
			case 0:
				activity=s_mainActivityGroup;
				break;
			case 1:
				activity=s_homeActivity;
				break;
			case 2:
				activity=s_monitorActivity;
				break;
			case 3:
				activity=s_reportActivity;
				break;
			case 4:
				activity=s_settingActivity;
				break;
			case 5:
				activity=s_moreActivity;
				break;
			default:
				break;
		}
		return activity;
	}
	/**
	 * Wraps from 4 to 1. From 0 it goes to 1, so id 0 is never a target.
	 */
	public static void SwitchNextActivity(){
		// The switch calls never update s_nCurSelId themselves; it changes only when the target
		// activity calls setActivity. From 5 this also goes to 1, because 5 >= 4.
		if(s_nCurSelId >=4)				
			SwitchActivity(1);
		else
			SwitchActivity(s_nCurSelId + 1);			
	}
	
	
	/**
	 * Wraps from 1 to 4. From 0 it also goes to 4.
	 */
	public static void SwitchPreActivity(){
		// From 3 this goes to 2; from 5 it goes to 4.
		if(s_nCurSelId <=1)				
			SwitchActivity(4);
		else
			SwitchActivity(s_nCurSelId -1);  
	}
		
	public static void SwitchActivity(int nId)
	{
		SwitchActivityImpl(nId);
	}
	
	/**
	 * Opens the traffic list screen with the main group as the launching context; it is a no-op
	 * before id 0 is registered.
	 */
	public static void SwitchReportListActivity()
	{
		if( s_mainActivityGroup != null )
		{
			Intent intent = new Intent(s_mainActivityGroup, TrafficeListActivity.class);
			s_mainActivityGroup.startActivity(intent);
		}
	}
	public static void SwitchWizardActivity()
	{
		if( s_mainActivityGroup != null )
		{
			s_mainActivityGroup.SwitchWizardActivity();
		}
	}
	/**
	 * Null before the main group registers and after closeAllActivity.
	 */
	public static Context getMainContext(){
		return s_mainActivityGroup;
	}
	public static void  runableByMainActivity(Runnable  action)
	{
		// Posts the action to the main group's UI thread, so id 0 must already be registered.
		s_mainActivityGroup.runOnUiThread(action);
	}
	
		
	protected static void  SwitchActivityImpl(int nId){
		if( s_mainActivityGroup != null )
			{s_mainActivityGroup.SwitchActivity(nId);
		}
	}
	
	/**
	 * Each reference is nulled after finish, so getActivity returns null for every id afterwards.
	 */
	public static  void  closeAllActivity(){
		if(s_homeActivity!=null){
			s_homeActivity.finish();
			s_homeActivity=null;
		}
		if(s_monitorActivity!=null){
			s_monitorActivity.finish();
			s_monitorActivity=null;
		}
		if(s_reportActivity!=null){
			s_reportActivity.finish();
			s_reportActivity=null;
		}
		if(s_settingActivity!=null){
			s_settingActivity.finish();
			s_settingActivity=null;
		}
		if(s_moreActivity!=null){
			s_moreActivity.finish();
			s_moreActivity=null;
		}
		if(s_mainActivityGroup!=null){
			s_mainActivityGroup.finish();
			s_mainActivityGroup=null;
		}
		s_nCurSelId=1;	
	}
	
}
