/*
 * Shows the "More" tab as a list of six menu entries and runs the action chosen for each tapped
 * entry. Each row carries a string id, so what a tap does depends on the id and not on the row's
 * position. The actions open the about, report and help screens, a share chooser, wireless
 * settings or a feedback dialog. Key presses are forwarded to the activity in slot 0 so the
 * hosting screen handles them.
 */
package com.dalrerio.netkaka.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.WebViewParam;
import com.dalrerio.netkaka.ui.ctrl.CustomListView;
import com.dalrerio.netkaka.ui.ctrl.FeekBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	Dialog m_dlgShowDialog = null;
	ConfigManager m_configManager = null;
	/**
	 * Adapter that draws each MenuItem's title in a more_item row.
	 */
	private class MenuAdapter extends ArrayAdapter<MenuItem> {
		private List<MenuItem> items;

		public MenuAdapter(Context context, int textViewResourceId, List<MenuItem> items) {
			// Resource id 0 goes to ArrayAdapter because the overridden getView inflates its own
			// row layout.
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when the list provides one and inflates a new row only when it
			// does not.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.more_item, null);
			}
			MenuItem menuItem = items.get(position);

			if (menuItem != null) {
				TextView title = (TextView) view.findViewById(R.id.more_item_tv_title);
				title.setText(menuItem.getTitle());
			}
			return view;
		}
	}
	
	CustomListView m_listViewMenu;
	
	//控件数据
	List<MenuItem> m_menuItems;
	
	/**
	 * Display order is ids 1, 6, 2, 3, 4, 5, so position 1 carries id "6" and opens the report
	 * screen.
	 */
	protected void InitMenuItems() {

		m_menuItems = new ArrayList<MenuItem>();
		
		MenuItem menuItem = new MenuItem();
		menuItem.setTitle(getString(R.string.more_menu_item_set_bug_feedback));
		menuItem.setId("1");
		m_menuItems.add(menuItem);
		
		MenuItem menuItem6 = new MenuItem();
		menuItem6.setTitle(getString(R.string.more_menu_item_set_histroy));
		menuItem6.setId("6");
		m_menuItems.add(menuItem6);
		
		MenuItem menuItem2 = new MenuItem();
		menuItem2.setTitle(getString(R.string.more_menu_item_set_net_setting));
		menuItem2.setId("2");
		m_menuItems.add(menuItem2);
		
		
		MenuItem menuItem3 = new MenuItem();
		menuItem3.setTitle(getString(R.string.more_menu_item_set_share_for));
		menuItem3.setId("3");
		m_menuItems.add(menuItem3);
		
		MenuItem menuItem4 = new MenuItem();
		menuItem4.setTitle(getString(R.string.more_menu_item_set_help));
		menuItem4.setId("4");
		m_menuItems.add(menuItem4);
		
		MenuItem menuItem5 = new MenuItem();
		menuItem5.setTitle(getString(R.string.more_menu_item_set_about));
		menuItem5.setId("5");
		m_menuItems.add(menuItem5);
				
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean  br=false; 
		
		// Slot 0 holds the main screen (MainActivity registers there), so back and menu behave the
		// same inside this tab; with no main screen registered, the default handling applies.
		Activity mainActivity = ActivityManager.getActivity(0);
		if (mainActivity != null) {
			br = mainActivity.onKeyDown(keyCode, event);
		} else {
			br = super.onKeyDown(keyCode, event);
		}
		 
		return br;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// Registers this activity in slot 5 of ActivityManager.
		ActivityManager.setActivity(this, 5);
		initUiData();
	}
	
	
	protected void initUiData() {
		setContentView(R.layout.more);  
		
		InitMenuItems();
		m_listViewMenu = (CustomListView)findViewById(R.id.more_listView_menu);
		// The item list must be built before the adapter is created from it.
		m_listViewMenu.setAdapter(new MenuAdapter(this, 0, m_menuItems));

		m_listViewMenu.setOnItemClickListener(this);


		
		m_configManager = ConfigManager.getInstanse(this);
	}
	
	
	/**
	 * Dispatches on the ids assigned in InitMenuItems; an id matching no branch does nothing.
	 */
	public void doMoreActility(String strID) {
		if (strID=="5") {
			Intent intent = new Intent(m_context, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		else if (strID == "4") {
			String strHelp = "";
			InputStream inHelp = getResources().openRawResource(R.raw.help);
			
			try {
				// The help resource is decoded as UTF-8 and read line by line.
				BufferedReader inBufferRead = new BufferedReader(new InputStreamReader(inHelp,"UTF-8"));
				String line = "";

				//每次读入的一行字符串
				while ((line = inBufferRead.readLine()) != null) {
					// readLine drops line endings, so the lines are joined with no separators.
					strHelp = strHelp + line;
				}

				WebViewParam webParam = new WebViewParam();
				webParam.nType = 1;
				webParam.strDataString = strHelp;
				webParam.bIsNew=true;
				// The help text goes to WebActivity through Global, not through the intent.
				Global.setWebViewParam(webParam);

				Intent intent = new Intent(m_context, WebActivity.class);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The raw stream is closed whether or not reading succeeded, and errors on closing
				// are ignored.
				try {
					inHelp.close();
				} catch (IOException e) {
				}
			}
		}
		else if (strID == "3") {
			// Plain-text share with the app name as subject, offered through a chooser titled with
			// this activity's title.
			Intent intent = new Intent(Intent.ACTION_SEND);   
			intent.setType("text/plain");   
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_btn_recommendation_sms_text) );   
			startActivity(Intent.createChooser(intent, getTitle()));   
			
		}
		else if (strID == "2") {
			// Opens the system wireless settings with request code 0.
			Intent mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(mIntent,0);
		}		
		else if(strID == "1"){
			// Feedback opens as a dialog over this screen, not as a new activity.
			FeekBack feekBack = new FeekBack(this);
			feekBack.setTitle(getString(R.string.feekback_title));
			feekBack.show();
		}
		else if(strID == "6"){
			Intent intent = new Intent(m_context, ReportActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions past the end of the list are ignored.
		if (m_menuItems.size()>position) {
		MenuItem menuItem = m_menuItems.get(position);
		String strID = menuItem.id;
		doMoreActility(strID);
		}
	}
	
	
	
    /**
     * One menu row: the title shown and the id that doMoreActility dispatches on.
     */
    public  class MenuItem {
    	private String title;//标题
    	private String id;

    	public String getId() {
			return id;
		}
		public void setId(String strID) {
			this.id = strID;
		}
		public String getTitle() {
    		return title;
    	}
    	public void setTitle(String title) {
    		this.title = title;
    	}
    }
}
