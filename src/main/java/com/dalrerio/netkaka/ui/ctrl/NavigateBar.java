/*
 * Keeps one shared controller for a bottom bar of four NavigateBarItem views that live in
 * MainActivity's layout. Init looks the four items up, makes the activity their click handler and
 * marks one as pressed. SwitchNavigateBar then keeps exactly one item pressed for indexes 1 to 4.
 * Init must run before SwitchNavigateBar, because the item fields stay null until then.
 */
package com.dalrerio.netkaka.ui.ctrl;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.ui.MainActivity;

public class NavigateBar {

	///////////////////////////////////////////////////////////////////////////////////////////////////
	//NAME:			OnSwitchActivityListener
	//DESCRIPTION:	interface of self-defined navigate bar item click event 
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public interface OnSwitchActivityListener{
		/* NOTE:at least, this function need to re-implement by the invoker*/
		void OnSwitchActivity(int nIndex);
	}

	/* singleton instance of NavigateBar */
	private static NavigateBar mNavigateBar = null;
	private boolean bIsInited = false;
	private NavigateBarItem homeBarItem = null;
	private NavigateBarItem monitorBarItem = null;
	private NavigateBarItem settingBarItem = null;
	private NavigateBarItem moreBarItem = null;
	private MainActivity mainActivity = null;
	
	private NavigateBar()
	{
		
	}
	
	/**
	 * Creates the instance on the first call, and later calls return the same object, so the item
	 * references set by Init are shared by every caller.
	 */
	public static NavigateBar Instance()
	{
		if (mNavigateBar == null)
		{
			mNavigateBar = new NavigateBar();
		}
		return mNavigateBar;
	}
	
	public boolean IsInited()
	{
		return this.bIsInited;
	}
	
	/**
	 * If any lookup finds no view, the cast gives null and the following setOnClickListener call
	 * throws, leaving bIsInited false.
	 */
	public void Init(int index, MainActivity activity){
		
		mainActivity = activity;
		
		// initialize the bottom menu checkbox
		homeBarItem = (NavigateBarItem)mainActivity.findViewById(R.id.NavigateBarItem_Home);
		homeBarItem.setOnClickListener(mainActivity);

		monitorBarItem = (NavigateBarItem)mainActivity.findViewById(R.id.NavigateBarItem_monitoring);
		monitorBarItem.setOnClickListener(mainActivity);

		settingBarItem = (NavigateBarItem)mainActivity.findViewById(R.id.NavigateBarItem_Setting);
		settingBarItem.setOnClickListener(mainActivity);

		moreBarItem= (NavigateBarItem)mainActivity.findViewById(R.id.NavigateBarItem_More);
		moreBarItem.setOnClickListener(mainActivity);
		
		//set default NavigateBar
		homeBarItem.setPressedStatus();
		// Home is pressed first so that it stays pressed when index is outside 1 to 4. For
		// example, Init(3, activity) presses Home, then the switch clears it and presses Setting.
		SwitchNavigateBar(index);
		
		bIsInited = true;
	}

	/**
	 * Each case sets all four items, so the previous selection is cleared. Any other nIndex
	 * changes nothing.
	 */
	public void SwitchNavigateBar(int nIndex){
		//select sender NavigateBar
		switch (nIndex){
		case 1:
			homeBarItem.setPressedStatus();
			monitorBarItem.setPressedStatus(false);
			settingBarItem.setPressedStatus(false);
			moreBarItem.setPressedStatus(false);
			break;
			
		case 2:
			homeBarItem.setPressedStatus(false);
			monitorBarItem.setPressedStatus();
			settingBarItem.setPressedStatus(false);
			moreBarItem.setPressedStatus(false);
			break;
			
		case 3:
			homeBarItem.setPressedStatus(false);
			monitorBarItem.setPressedStatus(false);
			settingBarItem.setPressedStatus();
			moreBarItem.setPressedStatus(false);
			break;
			
		case 4:
			homeBarItem.setPressedStatus(false);
			monitorBarItem.setPressedStatus(false);
			settingBarItem.setPressedStatus(false);
			moreBarItem.setPressedStatus();
			break;
			
		}
	}

}
