/*
 * A flipper page card with two toggles, mobile data and Wi-Fi, each shown as a checked or
 * unchecked ball image. RefreshUI reads the live states and updates the images and the page
 * arrows, and clicks on the two toggle areas start dealDataState or dealWifiState. Each of those
 * creates a Handler on the clicking thread and starts a worker thread. The worker posts a start
 * message, flips the setting, waits, reads the state again and posts a finish message, so the
 * progress dialog, the refresh and the failure toast run on the handler's thread while the
 * switching runs off it. Flings and the arrow areas move pages through the registered callback.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.model.Consts;
import com.dalrerio.netkaka.util.APNUtils;

public class DataSwitchCardView extends FlipperChildView implements View.OnClickListener{

    RelativeLayout m_layMain;

    ImageView m_img_Data;
    ImageView m_img_Wifi;

    /**
     * Last shown states. Both start true, so the first refresh sets an image only for a switch
     * that reads off; a switch that reads on keeps the image the layout gave it.
     */
    boolean m_bLastDataSwitch = true;
    boolean m_bLastWifiSwitch = true;

    RelativeLayout m_img_Arrow_Left;
    RelativeLayout m_img_Arrow_Right;

    CallbackSurveyChangePageListener  m_callbackViewFlipper;

    /**
     * This class's own page fields, written by setCallBack and read by RefreshUI. They start as
     * one page at index 0, which hides both arrows.
     */
    int m_nFlipperCount = 1;
    int m_nFlipperIndex = 0;
    public boolean m_bIsInit = false;

    GestureDetector m_gestureDetector = null;

    /**
     * Set by both constructors; RefreshUI and the toggle workers use it for the content resolver,
     * strings and toasts.
     */
    Context m_context;

    GestureDetector.SimpleOnGestureListener m_gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling (start x minus end x above the minimum distance, with enough
            // horizontal speed) shows the next page, and a rightward one shows the previous page.
            if (e1.getX() - e2.getX() > Consts.FLING_MIN_DISTANCE && Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY) {
                // 向左滑动，显示下一页
                if (null != m_callbackViewFlipper) {
                    m_callbackViewFlipper.CallBackShowNextPage();
                }
            }
            else if (e2.getX() - e1.getX() > Consts.FLING_MIN_DISTANCE && Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY) {
                // 向右滑动，显示上一页
                if (null != m_callbackViewFlipper) {
                    m_callbackViewFlipper.CallBackShowPrevPage();
                }
            }
            return true;
        }
    };

    public DataSwitchCardView(Context context) {
        super(context);
        m_context = context;
        InitUiCtrl();
    }

    public DataSwitchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        InitUiCtrl();
    }

    public void InitUiCtrl() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext ().getSystemService(infService);
        li.inflate(R.layout.data_switch_card_view, this, true);

        m_layMain = (RelativeLayout)findViewById(R.id.item_lay_main);
        m_img_Data = (ImageView) findViewById(R.id.data_switch_img_data);
        m_img_Wifi = (ImageView) findViewById(R.id.data_switch_img_wifi);

        findViewById(R.id.data_switch_ray_data).setOnClickListener(this);
        findViewById(R.id.data_switch_ray_wifi).setOnClickListener(this);

        m_img_Arrow_Left = (RelativeLayout) findViewById(R.id.data_card_arrow_left);
        m_img_Arrow_Right = (RelativeLayout) findViewById(R.id.data_card_arrow_right);

        m_gestureDetector = new GestureDetector(m_gestureListener);
        // Being long-clickable lets super.onTouchEvent take the down event, so the detector also
        // receives the moves and the lift of a fling.
        this.setLongClickable(true);	

        m_img_Arrow_Left.setOnClickListener(this);
        m_img_Arrow_Right.setOnClickListener(this);

    }

    @Override
    public void RefreshUI() {
        super.RefreshUI();

        boolean bIsWifiEnabled = LogicFactory.isWifiConnect();
        // Data counts as on when a GPRS connection exists or the APN is enabled, so either one
        // alone checks the data ball.
        boolean bIsDataEnabeld =  LogicFactory.isGPRSConnect() 
                || APNUtils.checkApnEnabled(m_context.getContentResolver());

        // Each image is set only when its state differs from the last one shown.
        if (m_bLastDataSwitch != bIsDataEnabeld) {
            m_bLastDataSwitch = bIsDataEnabeld;
            m_img_Data.setImageResource(bIsDataEnabeld ? R.drawable.green_ball_checked : R.drawable.green_ball_check);
        }

        if (m_bLastWifiSwitch != bIsWifiEnabled)
        {
            m_bLastWifiSwitch = bIsWifiEnabled;
            m_img_Wifi.setImageResource(bIsWifiEnabled ? R.drawable.green_ball_checked : R.drawable.green_ball_check);
        }

        m_img_Arrow_Left.setVisibility(View.VISIBLE);
        m_img_Arrow_Right.setVisibility(View.VISIBLE);
        if (0 == m_nFlipperIndex)
        {
            m_img_Arrow_Left.setVisibility(View.INVISIBLE);
        }

        // With index 0 the left arrow is hidden, and with the last index the right one is hidden;
        // a single page hides both.
        if (m_nFlipperIndex == m_nFlipperCount - 1)
        {
            m_img_Arrow_Right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without this call the callback stays null, and the arrows and flings do nothing.
     */
    public void setCallBack(CallbackSurveyChangePageListener callbackViewFlipper, int nFlipperCount, int nFlipperIndex)
    {
        m_nFlipperCount = nFlipperCount;
        m_nFlipperIndex = nFlipperIndex;
        m_callbackViewFlipper = callbackViewFlipper;
    }

    // 实现下面的方法以截获Touch事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned; the detector only watches the same event for flings.
        boolean bSuccess = super.onTouchEvent(event);
        m_gestureDetector.onTouchEvent(event);
        return bSuccess;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.data_card_arrow_left:
        {
            if (null != m_callbackViewFlipper)
            {
                m_callbackViewFlipper.CallBackShowPrevPage();
            }
        }
        break;
        case R.id.data_card_arrow_right:
        {
            if (null != m_callbackViewFlipper)
            {
                m_callbackViewFlipper.CallBackShowNextPage();
            }
        }
        break;
        case R.id.data_switch_ray_data:
            dealDataState();
            break;
        case R.id.data_switch_ray_wifi:
            dealWifiState();
            break;
        default:
            break;
        }
    }

    protected void dealWifiState(){
        // Created on the thread that handles the click, so handleMessage runs there and may touch
        // the dialog and views while the worker thread does the switching.
        final Handler handler = new Handler()
        {
            // Holds the dialog from message 1 until message 2 dismisses it. One worker sends both,
            // in order, through this handler, so the dialog exists by the time it is dismissed.
            protected ProgressDialog m_dlgDialog = null;
            @Override
            public void handleMessage(Message msg) 
            {
                super.handleMessage(msg);
                switch (msg.what) 
                {
                case 1:
                    {
                        // arg1 is the state before the switch: 1 means Wi-Fi was on and is being
                        // closed, so the closing text is shown; otherwise the opening text is
                        // shown.
                        if(1 == msg.arg1){
                            m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(), "Wifi开关",m_context.getString(R.string.main_setting_closing),true);  
                        }
                        else
                        {
                            m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(), "Wifi开关",m_context.getString(R.string.main_setting_openning),true);  
                        }
                    }
                    break;
                case 2:
                    {
                        // The card is refreshed from the live state before the dialog closes; arg2
                        // of 1 means the state did not change, and a failure toast follows.
                        RefreshUI();
                        m_dlgDialog.dismiss();
                        if (msg.arg2 == 1) {
                            Toast.makeText(m_context.getApplicationContext(), "Wifi" + m_context.getString(R.string.main_setting_open_close_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                boolean bWifiState = LogicFactory.isWifiConnect();

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = (bWifiState? 1: 0);
                // The start message goes out before the switch call, so the dialog is queued while
                // the switch runs.
                handler.sendMessage(msg);
                if (bWifiState)
                {
                    LogicFactory.closeWifiConnect();	
                }
                else
                {
                    LogicFactory.openWifiConnect();
                }
                try {
                    // A fixed two-second wait gives the change time to take effect before the
                    // state is read again.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean bWifiStateNow = LogicFactory.isWifiConnect();
                Message msg2 = new Message();
                msg2.what = 2;
                msg2.arg1 = (bWifiStateNow? 1: 0);
                // Success is judged only by the state having flipped: on before and still on after
                // the wait gives arg2 1 and the failure toast.
                if (bWifiStateNow == bWifiState) {
                    msg2.arg2 = 1;//error
                } else {
                    msg2.arg2 = 0;//ok
                }
                handler.sendMessage(msg2);
            }
        }.start();	
    }

    protected void dealDataState() {
        // Same pattern as the Wi-Fi toggle: a dialog opens on message 1, and message 2 refreshes
        // the card, closes the dialog and may show a failure toast.
        final Handler handler = new Handler()
        {	
            protected ProgressDialog m_dlgDialog = null;
            @Override
            public void handleMessage(Message msg) 
            {
                super.handleMessage(msg);
                switch (msg.what) 
                {
                case 1:
                    {
                        // arg1 of 1 means data read as on (GPRS or APN) and is being closed.
                        if(1 == msg.arg1){
                            m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(), "3G/GPRS开关", m_context.getString(R.string.main_setting_closing),true);  
                        }
                        else
                        {
                            m_dlgDialog = ProgressDialog.show(ActivityManager.getMainContext(), "3G/GPRS开关", m_context.getString(R.string.main_setting_openning),true);  
                        }
                    }
                    break;
                case 2:
                    {
                        RefreshUI();
                        m_dlgDialog.dismiss();
                        if (msg.arg2 == 1) {
                            Toast.makeText(m_context.getApplicationContext(), "3G/GPRS" + m_context.getString(R.string.main_setting_open_close_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                //get the current state
                boolean bDataState = (LogicFactory.isGPRSConnect() 
                        || APNUtils.checkApnEnabled(m_context.getContentResolver()));

                //send to UI to show dialog
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = (bDataState? 1: 0);
                handler.sendMessage(msg);

                //deal at current thread
                if (bDataState)
                {
                    // The toggle goes through the APN settings via the content resolver. Closing
                    // is chosen when either GPRS or the APN reads on, so a GPRS link with the APN
                    // off also leads to closeAPN.
                    APNUtils.closeAPN(m_context.getContentResolver());
                }
                else
                {
                    APNUtils.openAPN(m_context.getContentResolver());
                }

                //wait to sure the operation finish
                try {
                    // The wait here is 1500 ms, shorter than the Wi-Fi path's two seconds.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //refresh the state
                boolean bDataStateNow =  (LogicFactory.isGPRSConnect() 
                        || APNUtils.checkApnEnabled(m_context.getContentResolver()));
                //send ui message		    	
                Message msg2 = new Message();
                msg2.what = 2;
                msg2.arg1 = (bDataStateNow? 1: 0);
                // The state is read again with the same GPRS-or-APN test; if it still equals the
                // earlier value, arg2 1 triggers the failure toast.
                if (bDataStateNow == bDataState) {
                    msg2.arg2 = 1;//no change
                } else {
                    msg2.arg2 = 0;//ok
                }
                handler.sendMessage(msg2);
            }
        }.start();	
    }
}
