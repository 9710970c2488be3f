/*
 * A flipper page card that shows the month's mobile traffic for the RMNET0 device: the limit, the
 * used amount, the percent left with a matching background image, and the traffic left with the
 * days to the next charge day. The constructor inflates the layout and wires the clicks,
 * setCallBack tells the card where it sits among the pages, and each RefreshUI call queries fresh
 * usage and applies it. Horizontal flings and the two arrow areas both ask the registered page
 * callback for the next or previous page. The first-time setting area opens the wizard.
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
import com.dalrerio.netkaka.util.DateFormatUtils;
import com.dalrerio.netkaka.util.UIResourceUtil;

public class DataInfoCardView  extends FlipperChildView implements View.OnClickListener {
    TextView m_tvLeftDay = null;
    TextView m_tvTotalSum = null;
    TextView m_tvUsed = null;
    TextView m_tvLeftPercent = null;
    /**
     * Percent left that was last painted. It starts at -1, which a used percent from 0 to 100
     * can't yield, so the first refresh with data always sets the background and text color.
     */
    int m_lastPercent = -1;
    RelativeLayout m_layMain;
    RelativeLayout m_rLayFirstTimeSetting;

    private ConfigManager m_configManage;

    RelativeLayout m_img_Arrow_Left;
    RelativeLayout m_img_Arrow_Right;

    CallbackSurveyChangePageListener  m_callbackViewFlipper;
    GestureDetector m_gestureDetector = null;

    RelativeLayout m_layDataPercent;

    /**
     * Returning true from onScroll and onFling marks the gesture as handled; only onFling acts on
     * it.
     */
    GestureDetector.SimpleOnGestureListener m_gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only when both the horizontal travel and the horizontal speed pass
            // the Consts minimums. A finger moving right to left (start x greater than end x)
            // shows the next page, and left to right shows the previous one; vertical movement
            // alone never turns a page.
            if (e1.getX() - e2.getX() > Consts.FLING_MIN_DISTANCE && Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY) {
                // 向左滑动，显示下一页
                if (null != m_callbackViewFlipper)
                {
                    m_callbackViewFlipper.CallBackShowNextPage();
                }
            }
            else if (e2.getX() - e1.getX() > Consts.FLING_MIN_DISTANCE && Math.abs(velocityX) > Consts.FLING_MIN_VELOCITY) {
                // 向右滑动，显示上一页
                if (null != m_callbackViewFlipper)
                {
                    m_callbackViewFlipper.CallBackShowPrevPage();
                }
            }

            return true;
        }
    };

    public DataInfoCardView(Context context) {
        super(context);
        m_context = context;
        InitUiCtrl();
    }

    public DataInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        InitUiCtrl();
    }

    public void InitUiCtrl() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext ().getSystemService(infService);
        li.inflate(R.layout.data_card_view, this, true);
        m_layMain = (RelativeLayout)findViewById(R.id.item_lay_main);
        m_layDataPercent = (RelativeLayout)findViewById(R.id.data_card_percent_img);
        m_rLayFirstTimeSetting= (RelativeLayout)findViewById(R.id.main_cur_need_setting_firsttime);
        m_tvTotalSum = (TextView) findViewById(R.id.data_card_sum);
        m_tvUsed = (TextView) findViewById(R.id.data_card_use);
        m_tvLeftPercent = (TextView) findViewById(R.id.data_card_percent);
        m_tvLeftDay = (TextView) findViewById(R.id.data_card_left_day);
        m_configManage = ConfigManager.getInstanse(m_context);

        m_img_Arrow_Left = (RelativeLayout) findViewById(R.id.data_card_arrow_left);
        m_img_Arrow_Right = (RelativeLayout) findViewById(R.id.data_card_arrow_right);

        m_gestureDetector = new GestureDetector(m_gestureListener);
        // Being long-clickable makes super.onTouchEvent claim the down event, so the rest of the
        // gesture keeps reaching this view and the detector can see a whole fling.
        this.setLongClickable(true);

        m_img_Arrow_Left.setOnClickListener(this);
        m_img_Arrow_Right.setOnClickListener(this);
        m_rLayFirstTimeSetting.setOnClickListener(this);

    }

    @Override
    public void RefreshUI() {
        super.RefreshUI();

        // Days until the next charge day, computed from the package day stored in the settings.
        int nLeftDay = DateFormatUtils.GetDaysNextChargeDay(m_configManage.getSettingPackageDay());

        TrafficUsageItem itemUsage = LogicFactory.getNetTrafficLogic(m_context)
                .QueryTrafficUsage(TrafficUsageItem.UsageTypeEnum.USAGE_TYPE_MONTH, DeviceEnum.RMNET0);

        if (itemUsage != null) {
            // The usage record holds the percent used, while the card shows what is left: 30 used
            // gives 70 left.
            int nPercent = 100 - itemUsage.lUsagePercent;
            // The background image and the text color are set only when the percent left changes,
            // not on every refresh.
            if (nPercent != m_lastPercent) {
                m_lastPercent = nPercent;
                m_layDataPercent.setBackgroundResource(UIResourceUtil.getPercentRecID(nPercent));
                // Below 60 percent left, the percent text is drawn in black, otherwise in the
                // layout's white.
                m_tvLeftPercent.setTextColor(m_context.getResources().getColor(nPercent < 60 ? R.color.black : android.R.color.white));
            }
            m_tvTotalSum.setText(NetTraffic.FormatTrafficText(itemUsage.lLimit));
            m_tvUsed.setText(NetTraffic.FormatTrafficText(itemUsage.lUsage));

            m_tvLeftPercent.setText(String.format(m_context.getString(R.string.main_traffice_value_format), nPercent));

            // Traffic left is the limit minus the usage, clamped at zero once usage passes the
            // limit: a limit of 500 with usage 120 shows 380, and usage 600 shows 0.
            m_tvLeftDay.setText(String.format(m_context.getString(R.string.main_package_day_left),
                    NetTraffic.FormatTrafficText(itemUsage.lUsage > itemUsage.lLimit ? 0 : (itemUsage.lLimit - itemUsage.lUsage)),
                    nLeftDay));
        } else {
            // Without usage data the four texts are cleared, while the percent background and
            // m_lastPercent keep their last values.
            m_tvTotalSum.setText(null);
            m_tvUsed.setText(null);
            m_tvLeftPercent.setText(null);
            m_tvLeftDay.setText(null);
        }

        m_img_Arrow_Left.setVisibility(View.VISIBLE);
        m_img_Arrow_Right.setVisibility(View.VISIBLE);
        // Both arrows are made visible first, then the edge ones are hidden: index 0 has no
        // previous page and index count-1 has no next page. With the default single page, both
        // arrows are hidden.
        if (m_nFlipperIndex == 0) {
            m_img_Arrow_Left.setVisibility(View.INVISIBLE);
        }

        if (m_nFlipperIndex == m_nFlipperCount - 1) {
            m_img_Arrow_Right.setVisibility(View.INVISIBLE);
        }

        // The first-time setting area is shown only while the wizard is enabled in the settings.
        if (m_configManage.getWizardEnable())
        {
            m_rLayFirstTimeSetting.setVisibility(View.VISIBLE);
        }
        else
        {
            m_rLayFirstTimeSetting.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Until this runs, the callback is null, so flings and arrows do nothing, and RefreshUI places
     * the arrows from the defaults of one page at index 0.
     */
    public void setCallBack(CallbackSurveyChangePageListener callbackViewFlipper, int nFlipperCount, int nFlipperIndex) {
        m_nFlipperCount = nFlipperCount;
        m_nFlipperIndex = nFlipperIndex;
        m_callbackViewFlipper = callbackViewFlipper;
    }

    // 实现下面的方法以截获Touch事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles clicks first and its result is what is returned; the detector
        // only watches the same event for flings.
        boolean bSuccess = super.onTouchEvent(event);
        m_gestureDetector.onTouchEvent(event);
        return bSuccess;
    }

    @Override
    public void onClick(View v) {
        //all click deal by this
        switch (v.getId()) {
        case R.id.main_cur_need_setting_firsttime:
        {
            Global.setWizardParent(1);
            ActivityManager.SwitchWizardActivity();
        }
        break;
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
        default:
            break;
        }
    }

}
