/*
 * Shows a three-tab list of apps: tab 0 lists running processes that can be marked for force stop,
 * and tabs 1 and 2 list Global.m_processUtils.getProcessItems() with a per-app data or Wi-Fi
 * selection that is passed to ProcessUtils.applyIptablesRules. onResume and the tab-0 operator
 * button go through showOrLoadApplications, which waits on a worker thread until
 * Global.m_bProcessUtilsInit is false and then builds the adapter on the UI thread through a
 * Handler. The tab index m_nShowType_Wall is the shared state that refreshHeader, the adapter's
 * getView and onClick all read to choose titles, button states and which flag a checkbox shows or
 * toggles. The wall switch stores the new enabled state first, then applies or purges rules 100 ms
 * later.
 */
package com.dalrerio.netkaka.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.ProcessItem;
import com.dalrerio.netkaka.ui.ctrl.CustomListView;
import com.dalrerio.netkaka.util.ProcessUtils;

import java.util.List;

public class ProcessListActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView m_tvProcess=null;
	private TextView m_tvWall=null;
	private TextView m_tvWifiWall=null;
	
	private TextView m_tvProcess_operator_text=null;
	private TextView m_tvWall_switch_text=null;
	
	private RelativeLayout m_ray_WallSwitch=null;
	private RelativeLayout m_ray_Opeator=null;
	
	/**
	 * Always this activity; the Handlers and the worker thread use it as their Context.
	 */
	private Context m_context=null;
	/**
	 * Backing list of the current adapter, replaced on each showApplications call that gets past
	 * its guard.
	 */
	private List<ProcessItem> m_lstProcess=null;
	
	/**
	 * One pair of drawables shared by every row and by the click handler to show the unchecked and
	 * checked state.
	 */
	private Drawable m_drawabelUnCheck=null;
	private Drawable m_drawabelChecked=null;
	
	/**
	 * Guard around adapter building; it is cleared only after an adapter is set, so when the
	 * chosen list is null it stays true and later showApplications calls do nothing.
	 */
	private boolean m_bIsShowApp=false;
	/**
	 * Current tab: 0 is the process tab, 1 the data wall and 2 the Wi-Fi wall, as set by onClick
	 * through selectMode.
	 */
	private int m_nShowType_Wall=0;
	
	/**
	 * Looked up in onResume, not onCreate; onDestroy uses it.
	 */
	private CustomListView listview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_context=this;
		// Runs before setContentView because it only touches the preferences file, not any view.
		checkPreferences();
		setContentView(R.layout.process_connect_list);
	
		m_tvProcess=(TextView)findViewById(R.id.process_list_process);
		m_tvProcess.setOnClickListener(this);
		m_tvWall=(TextView)findViewById(R.id.process_list_wall);
		m_tvWall.setOnClickListener(this);
		m_tvWifiWall=(TextView)findViewById(R.id.process_list_wifi_wall);
		m_tvWifiWall.setOnClickListener(this);
		
		m_ray_WallSwitch=(RelativeLayout)findViewById(R.id.btn_wall_switch);
		m_ray_WallSwitch.setOnClickListener(this);
		m_ray_Opeator=(RelativeLayout)findViewById(R.id.btn_process_operator);
		m_ray_Opeator.setOnClickListener(this);
		
		m_tvProcess_operator_text=(TextView)findViewById(R.id.process_operator_text);
		m_tvWall_switch_text=(TextView)findViewById(R.id.btn_wall_switch_text);
		
		m_drawabelUnCheck=getResources().getDrawable(R.drawable.green_ball_check);
		m_drawabelChecked=getResources().getDrawable(R.drawable.green_ball_checked);
		
	    ProcessUtils.assertBinaries(this, true);
	}

	@Override
	protected void onStart() {
			super.onStart();
	}
	
	@Override
	protected void onResume() {
			super.onResume();
			// The lookup happens only on the first resume; later resumes reuse the same view.
			if(listview==null)
				listview=(CustomListView)findViewById(R.id.process_listview);
			// Each resume redraws the header and rebuilds the list without starting a new load,
			// waiting only for any load still in progress.
			refreshHeader();
			
			showOrLoadApplications(false);
	}
	
	@Override
	protected void onDestroy() {
		// Detaching the adapter drops the list view's hold on the inner ArrayAdapter, which keeps
		// a reference to this activity.
		listview.setAdapter(null);
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the activity registered at index 0 in ActivityManager when there is
        // one; otherwise default handling applies.
        Activity main = ActivityManager.getActivity(0);
        if(main!=null)
        {
        	return main.onKeyDown(keyCode, event);
        }
        else
        {
        	return super.onKeyDown(keyCode, event);
        }
	}
	/**
	 * Fills in default preference values and drops obsolete keys.
	 */
	private void checkPreferences() {
		final SharedPreferences prefs = getSharedPreferences("NetKaKaWallPrefs", MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		boolean changed = false;
		// A missing or empty BlockMode becomes "blacklist".
		if (prefs.getString("BlockMode", "").length() == 0) {
			edit.putString("BlockMode", "blacklist");
			changed = true;
		}
		if (prefs.contains("AllowedUids")) {
			edit.remove("AllowedUids");
			changed = true;
		}
		if (prefs.contains("Interfaces")) {
			edit.remove("Interfaces");
			changed = true;
		}
		
		// Commits only when a key was added or removed, so a file already in shape is not
		// rewritten.
		if (changed) edit.commit();
			
	}
	
	private void refreshHeader()
	{	
		TextView labelmode=(TextView)findViewById(R.id.process_opeator_titile);
		int resid=R.string.mode_opeator_title_1;
		Resources res=getResources();
		// Tab 0 uses the variant 1 title and text; tabs 1 and 2 use variant 2.
		if(m_nShowType_Wall>0)
		{
			resid=R.string.mode_opeator_title_2;
		}
		labelmode.setText(res.getString(resid));

		resid=R.string.mode_opeator_text_1;
		if(m_nShowType_Wall>0)
			resid=R.string.mode_opeator_text_2;
		// On the wall tabs the switch is shown and follows ProcessUtils.isEnabled, and the
		// operator button is disabled while the firewall is off, so rules cannot be applied then.
		if(m_nShowType_Wall>=1)
		{
			m_ray_WallSwitch.setVisibility(View.VISIBLE);
			if(ProcessUtils.isEnabled(m_context))
			{
				m_ray_WallSwitch.setBackgroundResource(R.drawable.button_check);
				m_tvWall_switch_text.setText(R.string.mode_wall_on);
				m_ray_Opeator.setBackgroundResource(R.drawable.button_bg);
				m_ray_Opeator.setEnabled(true);
			}
			else
			{
				m_ray_WallSwitch.setBackgroundResource(R.drawable.button_uncheck);
				m_tvWall_switch_text.setText(R.string.mode_wall_off);
				m_ray_Opeator.setBackgroundResource(R.drawable.button_disabled);
				m_ray_Opeator.setEnabled(false);
			}
			
		}
		else
		{
			// On the process tab the switch is hidden and the operator button is always enabled,
			// since it force-stops instead of applying rules.
			m_ray_WallSwitch.setVisibility(View.INVISIBLE);
			m_ray_Opeator.setEnabled(true);
			m_ray_Opeator.setBackgroundResource(R.drawable.button_bg);
		}
		m_tvProcess_operator_text.setText(res.getString(resid));
		
	}
	private void showOrLoadApplications(boolean bRefrashData) {
		// Final copy so the anonymous Thread can read it.
		final boolean refreshData=bRefrashData;
		
		final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.reading_apps), true);
		
		// Created on the UI thread, so handleMessage runs there and can touch views after the
		// worker thread signals.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try { 
					// Any exception from dismissing is ignored so that showApplications still
					// runs.
					progress.dismiss(); 
				} catch (Exception ex) {}
				showApplications();
			}
		};
		new Thread() {
			@Override
			public void run() 
			{
				if(refreshData )
				{
					 // Setting the flag before the call makes the loop below wait for this load
					 // rather than return at once.
					 Global.m_bProcessUtilsInit=true;
					Global.initProcessUtils(m_context);
				}
				// wait until the process list has been loaded
				while(Global.m_bProcessUtilsInit)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Fills the list with the processes of the current tab.
	 */
	private void showApplications() {
		
		if(!m_bIsShowApp)
		{
			m_bIsShowApp=true;
			// Tabs 1 and 2 read getProcessItems, tab 0 reads getProcessRunningItems; both come
			// from whatever Global.m_processUtils holds now.
			if(m_nShowType_Wall>0)
				m_lstProcess=Global.m_processUtils.getProcessItems();
			else
				m_lstProcess=Global.m_processUtils.getProcessRunningItems();
			
			
			final LayoutInflater inflater = getLayoutInflater();
			List<ProcessItem> lstProcess=m_lstProcess;
			if(lstProcess!=null)
			{      
				
				// Rows are read from this backing list by position, so a reload that replaces
				// Global.m_processUtils's lists does not change what this adapter shows.
				ListAdapter listAdapter = new ArrayAdapter<ProcessItem>(this, R.layout.process_list_item, R.id.item_text,lstProcess ) {
					// Rebinding is skipped when the same position is asked for twice in a row with
					// a row already showing that app; any other position or row is rebound.
					int nLastIndex=-1;
					@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							ListEntry entry;
							if (convertView == null) {
								convertView = inflater.inflate(R.layout.process_list_item, parent, false);
								entry = new ListEntry();
								entry.box_check = (ImageView) convertView.findViewById(R.id.item_check);
								entry.text = (TextView) convertView.findViewById(R.id.item_text);
								convertView.setTag(entry);
								
								entry.box_check.setOnClickListener(ProcessListActivity.this);
								
								entry.icon = (ImageView) convertView.findViewById(R.id.item_logo);
								
							} else {
								entry = (ListEntry) convertView.getTag();
							}
							
							// Picks the item by position from the backing list, lstProcess.
							ProcessItem app=getItem(position);
							
							// Example: position 3 asked twice while the row's checkbox tag is
							// still item 3 skips the rebind; a recycled row tagged with another
							// app fails the tag test and is rebound.
							if(nLastIndex!=position || entry.box_check.getTag()!=app)
							{
								nLastIndex=position;
								entry.text.setText(app.getName());
								
								ImageView box_check=entry.box_check;
								// The tag links the checkbox to its item so the item_check case in
								// onClick can find which app to toggle.
								box_check.setTag(app);
								// Reset to unchecked first because recycled rows keep the previous
								// app's image.
								box_check.setImageDrawable(m_drawabelUnCheck);
								// Tab 1 shows the data selection, tab 2 the Wi-Fi selection and
								// tab 0 the force-stop mark.
								if((m_nShowType_Wall==1&&app.isSelected_data())||
										((m_nShowType_Wall==2&&app.isSelected_wifi())))
								{
									
									box_check.setImageDrawable(m_drawabelChecked);
								}
								else if(m_nShowType_Wall==0&&app.isForceStop())
								{
										box_check.setImageDrawable(m_drawabelChecked);
								}
								
								ImageView icon = entry.icon;
								icon.setImageDrawable(app.getIcon());
							}
							return convertView;
						}
						
				};
		        
				listview.setAdapter(listAdapter);
				
				m_bIsShowApp = false;
			}
			
		}
	}

	/**
	 * Request application of rules
	 */
	private void applyRules() {
		final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.rules_appling), true);
		
		final Handler dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try { 
					progress.dismiss(); 
				} catch (Exception ex) {}
				if (ProcessUtils.applyIptablesRules(m_context, false)) {
					Toast.makeText(m_context, R.string.rules_applied, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(m_context, R.string.rules_apply_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Runs handleMessage on the UI thread 100 ms after the dialog is shown; the dialog is
		// dismissed before applyIptablesRules runs, and its result picks the toast.
		dialogHandler.sendEmptyMessageDelayed(0, 100);
	}
	/**
	 * Turns the firewall on when root access is granted and applies the rules;
	 * otherwise the firewall is switched off again.
	 */
	private void applyOrSaveRules() {
		final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.mode_enabled_wall), true);
		
		
		final Handler dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try { 
					progress.dismiss(); 
				} catch (Exception ex) {}
				// With root the rules are applied and the result ignored; without root the enabled
				// flag stored by doWallSwitch is set back to false.
				if (ProcessUtils.hasRootAccess(m_context, true))
				{
					ProcessUtils.applyIptablesRules(m_context, false);
					m_ray_WallSwitch.setBackgroundResource(R.drawable.button_check);
					m_tvWall_switch_text.setText(R.string.mode_wall_on);
					m_ray_Opeator.setEnabled(true);
					Toast.makeText(m_context, R.string.mode_enabled_wall_finish, Toast.LENGTH_SHORT).show();
				}
				else
				{
					m_ray_WallSwitch.setBackgroundResource(R.drawable.button_uncheck);
					m_tvWall_switch_text.setText(R.string.mode_wall_off);
					ProcessUtils.setEnabled(m_context, false);
				}
				// Redraws the header from ProcessUtils.isEnabled, which by now reflects the root
				// check.
				refreshHeader();
			}
		};
		dialogHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	
	/**
	 * Removes the firewall rules while showing a progress dialog.
	 */
	private void purgeRules() {
		final ProgressDialog progress = ProgressDialog.show(this, null, getResources().getString(R.string.mode_disabled_wall), true);
		
		
		final Handler dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try { 
					progress.dismiss(); 
				} catch (Exception ex) {}
				if( ProcessUtils.hasRootAccess(m_context, true))
				{
					// The success toast appears only when root access is there and the purge
					// returns true; the header is redrawn in every case.
					if (ProcessUtils.purgeIptables(m_context, true))
					{
						Toast.makeText(m_context, R.string.mode_disabled_wall_finish, Toast.LENGTH_SHORT).show();
					}
				}
				refreshHeader();
			}
		};
		dialogHandler.sendEmptyMessageDelayed(0, 100);
	}

	private void selectMode(int nShowType)
	{
		m_nShowType_Wall=nShowType;
		refreshHeader();

		// Rebuilds from the lists already loaded in Global without starting a reload.
		showApplications();
	}
	
	private void doWallSwitch(boolean bIsStart)
	{
			// The enabled state is stored before rules are applied or purged; applyOrSaveRules may
			// reset it to false.
			ProcessUtils.setEnabled(m_context, bIsStart);
		if(bIsStart)
	    {
			applyOrSaveRules();
	    }
		else
	    {
	    	purgeRules();
	    }
	}
	
	private void doOpeatorMethod()
	{
		// Tabs 1 and 2 apply the current selections as rules; tab 0 force-stops the marked
		// processes and then reloads with a full re-init so the list shows what is still running.
		if(m_nShowType_Wall>0)
		{
			applyRules();
		}
		else
		{
			Global.m_processUtils.forceKillProcess();
			refreshHeader();
			showOrLoadApplications(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.process_list_process:
			// selectMode calls refreshHeader, which sets the switch's final visibility, so the
			// value set here is replaced straight away.
			m_ray_WallSwitch.setVisibility(View.VISIBLE);
			m_tvProcess.setBackgroundResource(R.drawable.tab_selected);
			m_tvWall.setBackgroundResource(R.drawable.tab);
			m_tvWifiWall.setBackgroundResource(R.drawable.tab);
			selectMode(0);
			break;
		case R.id.process_list_wall:
			m_ray_WallSwitch.setVisibility(View.INVISIBLE);
			m_tvProcess.setBackgroundResource(R.drawable.tab);
			m_tvWall.setBackgroundResource(R.drawable.tab_selected);
			m_tvWifiWall.setBackgroundResource(R.drawable.tab);
			selectMode(1);
			break;
		case R.id.process_list_wifi_wall:
			m_ray_WallSwitch.setVisibility(View.INVISIBLE);
			m_tvProcess.setBackgroundResource(R.drawable.tab);
			m_tvWifiWall.setBackgroundResource(R.drawable.tab_selected);
			m_tvWall.setBackgroundResource(R.drawable.tab);
			
			selectMode(2);
			break;
		case R.id.btn_wall_switch:
			//start or stop wall
			doWallSwitch(!ProcessUtils.isEnabled(m_context));
			break;
		case R.id.btn_process_operator:
			doOpeatorMethod();
			break;
		case R.id.item_check:
			ImageView imgView=(ImageView)v;
			// The tag was set in getView; a null tag means no app was bound and the click is
			// ignored.
			ProcessItem app=(ProcessItem)imgView.getTag();
			if(app!=null)
			{
				// Flips only the flag of the current tab and updates this image directly without
				// rebinding the list.
				if(m_nShowType_Wall==1)
				{
					app.setSelected_data(!app.isSelected_data());
					if(app.isSelected_data())
						imgView.setImageDrawable(m_drawabelChecked);
					else
						imgView.setImageDrawable(m_drawabelUnCheck);
				}
				else if(m_nShowType_Wall==2)
				{
					app.setSelected_wifi(!app.isSelected_wifi());
					if(app.isSelected_wifi())
						imgView.setImageDrawable(m_drawabelChecked);
					else
						imgView.setImageDrawable(m_drawabelUnCheck);
				}
				else
				{
					app.setForceStop(!app.isForceStop());
					if(app.isForceStop())
						imgView.setImageDrawable(m_drawabelChecked);
					else
						imgView.setImageDrawable(m_drawabelUnCheck);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * View holder kept in each row's tag so getView can skip findViewById on recycled rows.
	 */
	private static class ListEntry {
		private ImageView box_check;
		private TextView text;
		private ImageView icon;
	}	
	
}
