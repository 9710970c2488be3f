/*
 * Holds shared preference names, the fling gesture thresholds, and UPTIME, which is the wall-clock
 * time taken when this class is first initialized.
 */
package com.dalrerio.netkaka.model;

public class Consts {
    public static final String PREFS_NAME = "Net_Ka_ka";
    public static final String PREF_DATA_UIDS = "Net_Kaka_data_uids";
    public static final String PREF_WIFI_UIDS = "Net_Kaka_wifi_uids";

	public static final int FLING_MIN_VELOCITY = 60;
	public static final int FLING_MIN_DISTANCE = 10;
	public static final long UPTIME = System.currentTimeMillis();
	
}
