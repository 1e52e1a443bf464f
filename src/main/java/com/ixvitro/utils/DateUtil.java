/*
 * Turns a Date or a millisecond time into text through Android's DateFormat, using a full
 * timestamp, a minutes:seconds pattern, or a seconds-only pattern.
 */
package com.ixvitro.utils;

import android.text.format.DateFormat;

import java.util.Date;

public class DateUtil
{
	public static String formatDate(Date date)
	{
		return (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", date);
	}
	
	public static String formatMinute(long time)
	{
		return (String) DateFormat.format("mm:ss",time);
	}
	
	public static String formatSecond(long time)
	{
		return (String) DateFormat.format("ss",time);
	}
}
