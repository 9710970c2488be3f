/*
 * Lets a page ask its owner to show the next or previous page.
 */
package com.dalrerio.netkaka.ui.ctrl;

public interface CallbackSurveyChangePageListener {
	public void CallBackShowNextPage ();
	public void CallBackShowPrevPage ();
}
