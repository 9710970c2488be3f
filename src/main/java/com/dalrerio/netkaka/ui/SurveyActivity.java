/*
 * Hosts three report cards in a fading ViewFlipper and lets the cards page through one another.
 * Each card receives the shared SurveryChangeImpl callback, the page count and its own position.
 * When a card asks for the previous or next page, the flipper moves and InitChildView refreshes
 * the newly shown card if it is not yet set up. Only the first card is refreshed at creation, so
 * the others load on first view.
 */
package com.dalrerio.netkaka.ui;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.ui.ctrl.CallbackSurveyChangePageListener;
import com.dalrerio.netkaka.ui.ctrl.DataDetailCardView;
import com.dalrerio.netkaka.ui.ctrl.DataInfoCardView;
import com.dalrerio.netkaka.ui.ctrl.DataSwitchCardView;
import com.dalrerio.netkaka.ui.ctrl.FlipperChildView;
import com.dalrerio.netkaka.ui.ctrl.WifiDataDetailCardView;

public class SurveyActivity extends BaseActivity {
	ViewFlipper flipper;

	/**
	 * Casts whatever child is current, so every view added to the flipper must be a
	 * FlipperChildView. The refresh runs only while the card's m_bIsInit is false.
	 */
	private void InitChildView() {

		FlipperChildView viewChild = (FlipperChildView) flipper.getCurrentView();
		if (!viewChild.m_bIsInit) {
			viewChild.RefreshUI();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey);
		super.onCreateActivity(SurveyActivity.this, 1);

		SetActivityTitle(getString(R.string.navigate_bar_txt_report));

		InitUiData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RefashUI();
	}

	final int nFlipperCount = 3;

	protected void InitUiData() {
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		// Positions are handed out with post-increment, giving 0, 1 and 2 in the same order the
		// cards are added below; this must stay in step with nFlipperCount.
		int nIndex = 0;
		m_viewDataInfoCard = new DataInfoCardView(SurveyActivity.this);
		m_viewDataInfoCard.setCallBack(m_callbackChangeImpl, nFlipperCount, nIndex++);
		m_viewDataInfoCard.RefreshUI();

		m_viewDataDetailCard = new DataDetailCardView(SurveyActivity.this);
		m_viewDataDetailCard.setCallBack(m_callbackChangeImpl, nFlipperCount, nIndex++);

		m_viewWifiDetailCard = new WifiDataDetailCardView(SurveyActivity.this);
		m_viewWifiDetailCard.setCallBack(m_callbackChangeImpl, nFlipperCount, nIndex++);

		flipper.addView(m_viewDataInfoCard);
		flipper.addView(m_viewDataDetailCard);
		flipper.addView(m_viewWifiDetailCard);

		// 设置控件的监听器
		setComponentsListener();
	}
	
	protected void RefashUI(){
		
	}

	private void setComponentsListener() {
	}

	DataInfoCardView m_viewDataInfoCard = null;
	DataDetailCardView m_viewDataDetailCard = null;
	WifiDataDetailCardView m_viewWifiDetailCard = null;
	DataSwitchCardView m_viewDataSwitchCard = null;

	class SurveryChangeImpl implements CallbackSurveyChangePageListener {
		@Override
		public void CallBackShowPrevPage() {
			flipper.showPrevious();
			InitChildView();
		}

		@Override
		public void CallBackShowNextPage() {
			flipper.showNext();
			InitChildView();
		}
	}

	boolean m_bIsInitUI = false;
	/**
	 * Created by the field initializer, so it exists before onCreate passes it to the cards in
	 * InitUiData.
	 */
	SurveryChangeImpl m_callbackChangeImpl = new SurveryChangeImpl();
}
