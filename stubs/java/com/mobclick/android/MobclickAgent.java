/*
 * Stand-in for the Mobclick analytics SDK, which can't be had. It keeps only the members the app
 * calls and reports nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setReportPolicy(int policy) {
	}
}
