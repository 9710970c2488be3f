/*
 * Formats epoch-millisecond timestamps into display and key strings in the default time zone, and
 * works out billing periods that start on a monthly charge day. getShortDateTime rates a timestamp
 * against now through getDiff and picks a localized pattern for today, yesterday, the day before,
 * or older. getDayRangeOfThisMonth holds the period rule that GetDaysNextChargeDay and
 * getRangeOfThisMonthEndToday build on, and the weekly range repeats its charge-date step. These
 * methods pass dates between them as yyyyMMdd strings.
 */
package com.dalrerio.netkaka.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.dalrerio.netkaka.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatUtils {
    /**
     * Milliseconds in one day, 86,400,000, which fits in an int; dividing by it truncates toward
     * zero.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * The category values equal the day counts getDiff returns, so SAME_DAY through
     * BEFORE_YESTERDAY must stay 0, 1 and 2.
     */
    private static final int SAME_DAY = 0;
    private static final int YESTERDAY = 1;
    private static final int BEFORE_YESTERDAY = 2;
    private static final int OTHER_DAY = 3;
    public static CharSequence getShortDateTime(long timeStamp, Context context) {
        String format;
        switch (getDiff(System.currentTimeMillis(), timeStamp)) {
            case SAME_DAY:
                format = context.getString(R.string.same_day_format_text);
                break;
            case YESTERDAY:
                format = context.getString(R.string.yesterday_format_text);
                break;
            case BEFORE_YESTERDAY:
                format = context.getString(R.string.before_yesterday_format_text);
                break;
            default:
                format = context.getString(R.string.other_day_format_text);
                break;
        }
        return DateFormat.format(format, timeStamp);
    }

    /**
     * Returns how many local calendar days time2 lies before time1, or OTHER_DAY when that count
     * is negative or above three. E.g. 10:00 today against 23:00 the evening before gives day
     * numbers one apart, so YESTERDAY, though only eleven hours separate them.
     */
    private static int getDiff(long time1, long time2) {
        // Each time takes the zone's offset at that time, daylight saving included.
        long day1 = (time1 + TimeZone.getDefault().getOffset(time1)) / ONE_DAY;
        long day2 = (time2 + TimeZone.getDefault().getOffset(time2)) / ONE_DAY;
        int diff = (int) day1 - (int) day2;
        // A difference of exactly 3 already equals OTHER_DAY, so it passes through unchanged.
        if (diff > 3 || diff < 0) {
            diff = OTHER_DAY;
        }
        return diff;
    }
    
    /**
     * Counts days from now to the end date of the current charge period, rounding partial days
     * down and then adding one. E.g. at Mar 10 15:00 with charge day 5 the end is Apr 5 00:00, 25
     * days 9 hours away, so the result is 26.
     */
    public static int GetDaysNextChargeDay(int nChargeDay)
    {
    	String[] strDataStrings;
    	Date dateTmp ;
    	long lStart = 0;
    	long lEnd = 0;
    	
    	SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");

    	strDataStrings = getDayRangeOfThisMonth(nChargeDay);
    			
    	try
    	{
			// The end date parses as local midnight; a parse failure is only printed, which leaves
			// lEnd at 0.
			dateTmp = format1.parse(strDataStrings[1]);
			lEnd = dateTmp.getTime();
		}catch (ParseException e)
		{
			e.printStackTrace();
		}
    	
    	dateTmp = new Date();
    	lStart = dateTmp.getTime();
    	
    	int interval = (int)((lEnd - lStart) / ONE_DAY + 1 );
    	
    	return interval;
    }
    
    /**
     * Keeps the period start from getDayRangeOfThisMonth but ends at today, giving the elapsed
     * part of the period.
     */
    public static String[] getRangeOfThisMonthEndToday(int nChargeDay)
    {
    	String[] strDataStrings;
    	strDataStrings = getDayRangeOfThisMonth(nChargeDay);
    		
    	strDataStrings[1] = DateFormat.format("yyyyMMdd", Calendar.getInstance().getTimeInMillis()).toString();
 
    	return strDataStrings;
    }
    
    
    /**
     * Gives the range from the start of this week to today. If the charge date falls inside that
     * span, today included, the range starts at the charge date instead.
     */
    public static String[] getRangeOfThisWeekEndToday(int nChargeDay)
    {
    	String[] strDataStrings = new String[2];
    	Calendar calendarNow = Calendar.getInstance();
    	//set calendarStart to this week start day
    	// All three share one instant, so on the charge day itself the charge date equals now.
    	Calendar calendarStart = (Calendar) calendarNow.clone();
    	Calendar calendarCharge = (Calendar) calendarNow.clone();
    	
    	//set calendarCharge to charge date
        int currentDay = calendarCharge.get(Calendar.DAY_OF_MONTH);
        // The charge day has not come yet this month, so the period began last month. Days past a
        // month's end are clamped to it, as in getDayRangeOfThisMonth.
        if (currentDay < Math.min(nChargeDay, calendarCharge.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            calendarCharge.add(Calendar.MONTH, -1);
        }
    	calendarCharge.set(Calendar.DAY_OF_MONTH, Math.min(nChargeDay, calendarCharge.getActualMaximum(Calendar.DAY_OF_MONTH)));
    	
    	{
    		long lCharge = calendarCharge.getTimeInMillis();
    		long lNow = calendarNow.getTimeInMillis();
    		
    		 // Set week start day
    		int nDayofWeek = calendarNow.get(Calendar.DAY_OF_WEEK);
    		// DAY_OF_WEEK is 1 for Sunday, so this steps back to Sunday of this week whatever the
    		// locale's first weekday, keeping the time of day.
    		nDayofWeek = 1 - nDayofWeek;
    		calendarStart.add(Calendar.DAY_OF_MONTH, nDayofWeek);
    		
    		long lStart = calendarStart.getTimeInMillis();
    		// Both instants carry the current time of day, so this compares dates. E.g. on
    		// Wednesday the 15th with charge day 13, Sunday the 12th is before the 13th, so the
    		// range is 13 to 15; a charge date on the Sunday itself fails the strict test but
    		// yields the same start string.
    		if(lStart < lCharge && lCharge <= lNow)
    		{
    			strDataStrings[0] = DateFormat.format("yyyyMMdd", lCharge).toString();
        		strDataStrings[1] = DateFormat.format("yyyyMMdd", lNow).toString();
    		}
    		else
    		{
    			strDataStrings[0] = DateFormat.format("yyyyMMdd", lStart).toString();
        		strDataStrings[1] = DateFormat.format("yyyyMMdd", lNow).toString();
    		}
    	}
    
    	return strDataStrings;
    }

    public static CharSequence getShortDateTime(Date date, Context context) {
        return getShortDateTime(date.getTime(), context);
    }

    public static String getLongDateTime(long timeStamp) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", timeStamp).toString();
    }

    public static String getSimpleLongDateTime(long timeStamp) {
        return DateFormat.format("kk:mm yyyy/MM/dd", timeStamp).toString();
    }

    public static CharSequence getMillisDateTime(long timeStamp) {
        return DateFormat.format("yyyyMMddkkmmssSSS", timeStamp);
    }

    
    public static String getCommonDateTime(long timeStamp)
    {
    	return DateFormat.format("yyyy-MM-dd kk:mm:ss", timeStamp).toString();
    }
    
    
    public static String getSimpleDate(long timeStamp) {
    	return DateFormat.format("yyyyMMdd", timeStamp).toString();
    }
    
    public static String getDetailsDate(long timeStamp){
    	String strDate = DateFormat.format("yyyyMMddkkmm", timeStamp).toString();
    	// The pattern gives 12 characters; dropping the last minute digit and appending 0 rounds
    	// the minute down to a multiple of ten, e.g. 14:37 becomes ...1430.
    	if(strDate.length() == 12)
    	{
    		strDate = strDate.substring(0, 11);
    	}
    	return strDate + "0";
    }
    
    public static String getMonth(long timeStamp){
    	return DateFormat.format("yyyyMM", timeStamp).toString();
    }
    
    public static String[] getDayRangeOfThisMonth(int day) {
        return getDayRangeOfThisMonth(day, "yyyyMMdd");
    }
    
    /**
     * Returns the current charge period as start and end; the end is the next period's start date,
     * not the day before it.
     */
    public static String[] getDayRangeOfThisMonth(int day, String dateStrTemplate) {
        String[] data = new String[2];
        Calendar calendar = Calendar.getInstance();

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // On the clamped charge day itself, e.g. Feb 28 for day 31, the new period starts today.
        if (currentDay < Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            calendar.add(Calendar.MONTH, -1);
        }

        // Days up to 28 exist in every month, so no clamping is needed and adding a month keeps
        // the day.
        if(day <= 28){
	        calendar.set(Calendar.DAY_OF_MONTH, day);
	        data[0] = DateFormat.format(dateStrTemplate, calendar.getTimeInMillis()).toString();
	        calendar.add(Calendar.MONTH, 1);
	        data[1] = DateFormat.format(dateStrTemplate, calendar.getTimeInMillis()).toString();
        }else{
	        // For day 31 on Mar 15 of a common year, the step above moves to Feb 15, this sets Feb
	        // 28, and the next lines give Mar 31, so the range is Feb 28 to Mar 31.
	        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	        data[0] = DateFormat.format(dateStrTemplate, calendar.getTimeInMillis()).toString();
	        calendar.add(Calendar.MONTH, 1);
	        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	        data[1] = DateFormat.format(dateStrTemplate, calendar.getTimeInMillis()).toString();
        }
    

        return data;
    }

    
    public static String getCurDay(){
    	Calendar calendar = Calendar.getInstance();
    	
    	String curData = DateFormat.format("yyyyMMdd", calendar.getTimeInMillis()).toString();
    	return curData;
    }

    public static String GetListViewDateDetailText(long lTimeSpam,String strDateFormat){
		Calendar calendar ;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lTimeSpam);
		
		// Calendar months count from zero, so one is added to give 1 to 12; the arguments are
		// month, day, hour of day and minute, as ints, in that order.
		String strDateString = String.format(strDateFormat, (calendar.get(Calendar.MONTH) + 1),
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE));
		return strDateString;
    }
    
    public static String GetListViewDateText(long lTimeSpam,String strDateFormat,String strWeekShowText){
		Calendar calendar ;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lTimeSpam);
		
		String strDateString = String.format(strDateFormat, (calendar.get(Calendar.MONTH) + 1),
						calendar.get(Calendar.DAY_OF_MONTH));

		String[] strWeekText=strWeekShowText.split(",");
		if(strWeekText.length >= 7){
			// The list must start with Sunday, since DAY_OF_WEEK runs from 1 for Sunday; with
			// fewer than seven entries no weekday is added.
			strDateString += strWeekText[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		}
		return strDateString;
    }
    
}
