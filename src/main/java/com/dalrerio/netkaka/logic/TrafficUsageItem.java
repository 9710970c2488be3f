/*
 * Holds a limit, usage, percent and remaining amount, plus an enum naming the periods.
 */
package com.dalrerio.netkaka.logic;

public class TrafficUsageItem{
	public  enum UsageTypeEnum {
		USAGE_TYPE_TODAY,
		USAGE_TYPE_WEEK,
		USAGE_TYPE_MONTH
	}
	public long lMonthLeft;
	public long lLimit;
	public long lUsage;
	public int lUsagePercent;
};
