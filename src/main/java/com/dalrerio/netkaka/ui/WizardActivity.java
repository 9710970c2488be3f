/*
 * Runs a three-step first-use wizard as a state machine in SwitchWizardStep. That method reads the
 * shared pair m_nWizardStep and m_nWizardState and is called again by the resume timer, the Next
 * button, a touch after a cancel, the APN worker's handler and the dialog callbacks. Step 1 checks
 * the data APN on a worker thread behind a progress dialog. Steps 2 and 3 ask for the package day
 * and the traffic limit in SeekBarEditText dialogs, whose confirm callbacks save the value and
 * mark the step done. Finishing opens the parent activity and switches the wizard off in
 * ConfigManager.
 */
package com.dalrerio.netkaka.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.ui.ctrl.SeekBarEditText;
import com.dalrerio.netkaka.util.APNUtils;
import com.gfan.sdk.statistics.Collector;

public class WizardActivity extends Activity {
	TextView m_tvWizard1st = null;
	TextView m_tvWizard2nd = null;
	TextView m_tvWizard3rd = null;
	ImageView m_imgWizard1st = null;
	ImageView m_imgWizard2nd = null;
	ImageView m_imgWizard3rd = null;
	Button m_btnNext = null;
	
	/**
	 * Current step: 0 repaints the rows as not done, 1 to 3 are the wizard steps, and -1 means
	 * finished, so the next SwitchWizardStep leaves the wizard.
	 */
	int m_nWizardStep = 1;
	/**
	 * State of the current step: 0 means its work is pending or running, 1 done, -1 failed; every
	 * advance to a new step sets it back to 0.
	 */
	int m_nWizardState = 0;
	
	/**
	 * Set by the wizard dialogs' cancel listener; the next touch on the activity clears it and
	 * re-runs the current step.
	 */
	boolean m_bUserCancelWizard = false;
	
	ConfigManager m_configManage = null;
	
	ProgressDialog dialogWait = null;

	/**
	 * Step icons for failed, done and not yet done, loaded once in initUiData and swapped per row
	 * by SwitchWizardStep.
	 */
	Drawable m_doneFailDrawable  = null;
	Drawable m_doneOkDrawable   = null;
	Drawable m_doneUndoDrawable   = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView (R.layout.wizard);
	    
	    initUiData ();
	}	

	@Override
	protected void onResume ()
	{
	    super.onResume ();
	    Collector.onResume(this);
	    
	    // Every resume starts over: the rows are repainted as not done and the step is set back to
	    // 1, even if the wizard was part done before the pause.
	    resetWizardState ();
	    
	    // Step 1's work starts one second after resume; resetWizardState has already set step 1
	    // with state 0, so this call shows the progress dialog and launches the APN check.
	    Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
            	 SwitchWizardStep ();
             } 
        }, 1000L);        
	    
	}

	@Override
	protected void onPause ()
	{
	    super.onPause ();
	    Collector.onPause(this);	    
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{	
	    // Acts only after a dialog was cancelled: one touch re-runs the current step, so a step
	    // still in state 0 opens its dialog or starts its check again.
	    if (m_bUserCancelWizard)
		{
		    m_bUserCancelWizard = false;
		    
		    SwitchWizardStep ();
		}
	    
	    return super.onTouchEvent (event);
	}	
	
	/*****************************/
	/***     Init FUNC         ***/
	/*****************************/
	protected void initUiData ()
	{
	    m_configManage = ConfigManager.getInstanse (this);
	    
	    m_tvWizard1st = (TextView)findViewById (R.id.wizard_txt_1st);
	    m_tvWizard2nd = (TextView)findViewById (R.id.wizard_txt_2nd);
	    m_tvWizard3rd = (TextView)findViewById (R.id.wizard_txt_3rd);
	    
	    m_imgWizard1st = (ImageView)findViewById (R.id.wizard_img_1st);
	    m_imgWizard2nd = (ImageView)findViewById (R.id.wizard_img_2nd);
	    m_imgWizard3rd = (ImageView)findViewById (R.id.wizard_img_3rd);
	    
	    m_btnNext = (Button)findViewById (R.id.wizard_btn_next);
	    
    	m_doneFailDrawable = getResources().getDrawable(R.drawable.done_fail);
    	m_doneOkDrawable  = getResources().getDrawable(R.drawable.done_ok);
    	m_doneUndoDrawable  = getResources().getDrawable(R.drawable.done_undo);
	    
	    // Case 0 hides the button during the steps; once it shows Finish, a click re-runs the
	    // state machine, which on step -1 leaves the wizard.
	    m_btnNext.setOnClickListener(
	            new View.OnClickListener() {	                
					@Override
					public void onClick(View v) {
						SwitchWizardStep ();
					}
	            }
	        );
	}
	
	/*****************************/
	/***     DEAL FUNC         ***/
	/*****************************/
	// Reset Step and State
	protected void resetWizardState ()
	{
        // Step 0 with state 0 makes the following SwitchWizardStep paint all three rows as not
        // done and move to step 1, without starting step 1's work yet.
        m_nWizardStep = 0;
        m_nWizardState = 0;
        
	    SwitchWizardStep ();
	}
	
	// Performs the work of the current step according to its state
	protected void SwitchWizardStep ()
	{
        // In each step, state 0 starts the step's work and state 1 marks it done, moves on and
        // recurses, so the next step starts in the same call. Example: step 2's confirm sets state
        // 1, so one call paints row 2 done, sets step 3 with state 0, and the recursion opens the
        // limit dialog.
        switch (m_nWizardStep)
        {
        case 0:		// Init
        	m_btnNext.setVisibility(View.INVISIBLE);
        	m_btnNext.setText("");
            
        	// This color is the one given to rows that are not the current step; the current row
        	// is drawn black.
        	m_tvWizard1st.setTextColor(-8355197);
        	m_tvWizard2nd.setTextColor(-8355197);
        	m_tvWizard3rd.setTextColor(-8355197);

        	m_imgWizard1st.setImageDrawable(m_doneUndoDrawable);
    		m_imgWizard2nd.setImageDrawable(m_doneUndoDrawable);
    		m_imgWizard3rd.setImageDrawable(m_doneUndoDrawable);
    		
            m_nWizardStep = 1;
            m_nWizardState = 0;
        	break;
        case 1:
            // A failed APN check only shows the fail icon; the step stays at 1 with state -1.
            if (-1 == m_nWizardState)
            {
            	m_imgWizard1st.setImageDrawable(m_doneFailDrawable);
            }
            else if (m_nWizardState == 0)
            {
            	m_tvWizard1st.setTextColor(Color.BLACK);
            	m_imgWizard1st.setImageDrawable(m_doneUndoDrawable);
            	// The progress dialog is cancelable and uses the wizard cancel listener, so
            	// backing out of it sets m_bUserCancelWizard.
            	dialogWait = ProgressDialog.show (this, getString(R.string.wizard_txt_1st), getString(R.string.wizard_txt_wait), true, true, m_wizardCancelListener);
                dealWizard1st ();
            }
            else if (1 == m_nWizardState)
            {
            	// Closes the progress dialog opened when this step entered state 0.
            	dialogWait.dismiss();
            	
            	m_imgWizard1st.setImageDrawable(m_doneOkDrawable);
            	m_tvWizard1st.setTextColor(-8355197);
            	m_tvWizard2nd.setTextColor(Color.BLACK);
            	m_nWizardStep = 2;
            	m_nWizardState = 0;
            	// Recursion starts step 2 at once, and its state 0 opens the package-day dialog.
            	SwitchWizardStep ();
            }
        	break;
        case 2:
            if (-1 == m_nWizardState)
            {
            }
            else if (m_nWizardState == 0)
            {
            	m_imgWizard2nd.setImageDrawable(m_doneUndoDrawable);
                dealWizard2nd ();
            }
            else if (1 == m_nWizardState)
            {
            	m_imgWizard2nd.setImageDrawable(m_doneOkDrawable);
            	m_tvWizard2nd.setTextColor(-8355197);
            	m_tvWizard3rd.setTextColor(Color.BLACK);
            	m_nWizardStep = 3;
                m_nWizardState = 0;
                SwitchWizardStep ();
            }
        	break;
        case 3:
            if (-1 == m_nWizardState)
            {
            }
            else if (m_nWizardState == 0)
            {
            	m_imgWizard3rd.setImageDrawable(m_doneUndoDrawable);
                dealWizard3rd ();
            }
            else if (1 == m_nWizardState)
            {
            	m_imgWizard3rd.setImageDrawable(m_doneOkDrawable);
            	m_tvWizard3rd.setTextColor(-8355197);
            	// Step -1 with state 1 means finished; the Finish button shown below reaches case
            	// -1 on its next click.
            	m_nWizardStep = -1;
                m_nWizardState = 1;
            	
            	m_btnNext.setVisibility(View.VISIBLE);
            	m_btnNext.setText (getString(R.string.wizard_btn_finish));
            }
        	break;
        case -1:
            // Opens the activity given by Global.getWizardParent(), then stores the wizard as
            // disabled in ConfigManager.
            ActivityManager.SwitchActivity (Global.getWizardParent());
            m_configManage.setWizardEnable (false);
        	break;
        }
        
        switch (m_nWizardState)
        {
        case 0:
        	m_btnNext.setEnabled (false);
        	break;
        }
        m_btnNext.setEnabled (true);
	}
	
	protected boolean checkApnEnable ()
	{
		// A live GPRS connection counts as enough; only without one are the APN settings checked
		// through the content resolver.
		return LogicFactory.isGPRSConnect() ? true : APNUtils.checkApnEnabled (getContentResolver ());
	}	
	
	/**
	 * Runs the APN check off the UI thread and reports back through a Handler built here, on the
	 * thread that calls this method, so the result and the follow-up SwitchWizardStep run on that
	 * thread's looper.
	 */
	protected void dealWizard1st ()
	{
        // Run Thread
		Handler handler = new Handler () {
            @Override 
            public void handleMessage (Message msg) {
                super.handleMessage(msg); 
                
                // The worker sends what = 1 on success and 2 on failure; any value other than 1
                // counts as failure.
                if (1 == msg.what)				// Success
                	m_nWizardState = 1;
                else							// Fail
                	m_nWizardState = -1;
                
                SwitchWizardStep ();
            } 
        };
        
		new Thread () { 
			public void run () { 
				boolean bSuccess = true;
				
				// The body runs exactly once, because it always ends at break.
				do 
				{
					if (!checkApnEnable ())
					{
						// Puts the network's APN right; the step fails only if it is still off.
						APNUtils.openAPN (getContentResolver ());
						bSuccess = checkApnEnable ();
					}
					
					break;
				}
				while (true);
				
				try {
					// The pause keeps the progress dialog up about two seconds even when the check
					// returns at once; an interrupt only cuts the wait short, and the result is
					// still sent.
					Thread.sleep (2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message msg = new Message();  
			    msg.what = (bSuccess) ? 1 : 2;  
				handler.sendMessage(msg);
			} 
		}.start();		
	}
	
	/**
	 * Asks for the package day, 1 to 31, starting from the saved value; confirming goes to
	 * CharageDayCallback and cancelling to the wizard cancel listener.
	 */
	protected void dealWizard2nd ()
	{	    
	    SeekBarEditText trafficLimit = new SeekBarEditText (this);
	    trafficLimit.setDlgTitle (getString(R.string.wizard_txt_2nd));
	    trafficLimit.setDlgEditUnit (getString(R.string.setting_package_day_seekbar_unit));
	    trafficLimit.setDlgSeekMax (31);
	    trafficLimit.setDlgSeekMin (1);
	    trafficLimit.setDlgMinText ("1");
	    trafficLimit.setDlgMaxText ("31");
	    trafficLimit.setDlgEditValue (m_configManage.getSettingPackageDay());
	    trafficLimit.setConfirmListerner (new CharageDayCallback());
	    trafficLimit.setOnCancelListener (m_wizardCancelListener);
	    trafficLimit.setCancelHide ();
	    trafficLimit.setOkButtonText (getString(R.string.wizard_btn_next));
	    trafficLimit.show ();
	}
	
	/**
	 * Asks for the traffic limit in MB, between 30 and 5000, with a fixed list of seek-bar values
	 * running from the minimum to the maximum.
	 */
	protected void dealWizard3rd ()
	{
	    SeekBarEditText trafficLimit = new SeekBarEditText (this);	    
	    trafficLimit.setDlgTitle (getString(R.string.wizard_txt_3rd));
	    trafficLimit.setDlgEditUnit (getString(R.string.setting_package_limit_seekbar_unit));
	    trafficLimit.setDlgSeekMin (30);
	    trafficLimit.setDlgSeekMax (5000);
	    trafficLimit.setDlgMinText ("30MB");
	    trafficLimit.setDlgMaxText ("5GB");
	    trafficLimit.setDlgSeekbarAdsorption (new int[] {30, 50, 100, 150, 200, 300, 400, 500, 650, 750, 950, 1000, 1300,
	            2000, 3000, 5000});
	    // The saved limit is divided by NetTraffic.MB_MULTIPLES to get the dialog's unit, and
	    // CharageLimitCallback multiplies back. For example, a bar value of 500 is stored as 500 *
	    // MB_MULTIPLES and reads back as 500; integer division drops any remainder.
	    trafficLimit.setDlgEditValue ((int)(m_configManage.getSettingPackageLimit() / NetTraffic.MB_MULTIPLES));
	    trafficLimit.setConfirmListerner (new CharageLimitCallback());
	    trafficLimit.setOnCancelListener (m_wizardCancelListener);
	    trafficLimit.setCancelHide ();
	    trafficLimit.setOkButtonText (getString(R.string.wizard_btn_next));
	    trafficLimit.show ();
	}
	
	/*****************************/
	/***       CALLBACK        ***/
	/*****************************/
    protected class CharageDayCallback implements SeekBarEditText.CallbackSeekBarProcessListener {
        /**
         * Saves the chosen day, then marks step 2 done so the SwitchWizardStep call advances to
         * step 3.
         */
        public void CallbackSeekBarProcess(int nBarValue) {
        	m_configManage.setSettingPackageDay (nBarValue);
            m_nWizardState = 1;
            SwitchWizardStep ();
        }
    }    
    
    protected class CharageLimitCallback implements SeekBarEditText.CallbackSeekBarProcessListener {
        public void CallbackSeekBarProcess(int nBarValue) {
        	// The cast to long comes before the multiply, so the product is computed in long
        	// rather than int.
        	m_configManage.setSettingPackageLimit (((long)nBarValue) * NetTraffic.MB_MULTIPLES);
            m_nWizardState = 1;
            SwitchWizardStep ();
        }
    }    
    
	/**
	 * Shared by the progress dialog and both seek-bar dialogs; it only sets the flag, and the
	 * wizard waits for the next touch to go on.
	 */
	protected DialogInterface.OnCancelListener m_wizardCancelListener = new DialogInterface.OnCancelListener () {
        public void onCancel (DialogInterface dialog) {
        	m_bUserCancelWizard = true;
        }
    };
}
