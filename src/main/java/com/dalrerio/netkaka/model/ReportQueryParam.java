/*
 * Bundles report query options (device, date range, detail and new flags) with the progress dialog
 * shown during the query.
 */
package com.dalrerio.netkaka.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalrerio.netkaka.R;

public class ReportQueryParam {
	public DeviceEnum	deviceEnum	= DeviceEnum.RMNET0;
	public String		strStartDate;
	public String		strEndDate;
	public Boolean		bIsDetal	= false;
	public Boolean		bIsNew		= true;

	public ProgressDialog			processDialog	= null;

	public ReportQueryParam(Context context) {
		// Shows the dialog indeterminate and cancelable as soon as the object is built.
		processDialog = ProgressDialog.show(context, context.getString(R.string.report_txt_wait_titile), context.getString(R.string.report_txt_wait), true, true);
	}
}
