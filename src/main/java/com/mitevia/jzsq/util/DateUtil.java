/*
 * Static date helpers. Several take server date text, read the 13 characters after the first "("
 * as epoch milliseconds and format them. Others give the current or previous day's time, pad
 * numbers, count the days in a month, or turn a millisecond span into days, hours and minutes.
 */
package com.mitevia.jzsq.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Shared formatters that use the device's default time zone.
	 */
	static SimpleDateFormat minuteSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	static SimpleDateFormat daySdf = new SimpleDateFormat("MM-dd");

	/**
	 * 获取月
	 * 
	 * @param str
	 * @return
	 */
	public static String getDateToMonth(String str) {
		String s;
		if (TextUtils.isEmpty(str)) {
			s = "";
		} else if (str.length() >= 14) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			String realTime = str.substring(str.indexOf("(") + 1,
					str.indexOf("(") + 14);// 截取字符串
			long longTime = Long.parseLong(realTime);
			// A negative value, such as a date before 1970, gives an empty string.
			if (longTime < 0) {
				s = "";
			} else {
				s = sdf.format(new Date(longTime));
			}
		} else {
			s = str;
		}
		return s;
	}

	/**
	 * 获取该月天数
	 * 
	 * @param str
	 * @return
	 */
	public static String getDaysOfMonth(String str) {
		// Maps the text from the first "-" onward to that month's day count; for example,
		// "2016-04" gives "-04", which gives "30". "-02" gives "29" in a leap year; any other
		// unlisted suffix gives "28".
		String s = str.substring(str.indexOf("-"), str.length());
		if (s.equals("-01") || s.equals("-03") || s.equals("-05")
				|| s.equals("-07") || s.equals("-08") || s.equals("-10")
				|| s.equals("-12")) {
			s = "31";
		} else if (s.equals("-04") || s.equals("-06") || s.equals("-09")
				|| s.equals("-11")) {
			s = "30";
		} else if (s.equals("-02")) {
			int year = Integer.parseInt(str.substring(0, str.indexOf("-")));
			s = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? "29" : "28";
		} else {
			s = "28";
		}

		return s;
	}

	/**
	 * 如果不是两位数，前面补0
	 * 
	 * @param m
	 * @return
	 */
	public static String addZeroForSingleDigit(int m) {
		String s;
		// Pads only values below 10, so 5 gives "05" and 12 gives "12".
		if (m < 10) {
			s = "0" + String.valueOf(m);
		} else {
			s = m + "";
		}

		return s;
	}
	/**
	 * 获取当前时间，返回格式为：yyyy-MM-dd HH:mm
	 * @return
	 */
	public static String getCurrentFormatTime(){
		return minuteSdf.format(new Date());
	}
	/**
	 * 获取昨天的日期，日期格式为：yyyy-MM-dd HH:mm
	 * @return
	 */
	public static String getYesterdayCommonDate(){
		// Same time of day, one calendar day back.
		Calendar calendar = Calendar.getInstance();  
		calendar.add(Calendar.DAY_OF_MONTH, -1);  
		String yesterday = minuteSdf.format(new Date(calendar.getTimeInMillis()));
		return yesterday;
	}
	/**
	 * 把String类型的时间，转换为MM-dd
	 * @param str
	 * @return
	 */
	public static String getMonthAndDayDate(String str){
		String s;
		if (TextUtils.isEmpty(str)) {
			s = "";
		} else {
			// Text without "(" is still parsed from its start, so it must have at least 13
			// characters.
			String realTime = str.substring(str.indexOf("(") + 1,
					str.indexOf("(") + 14);// 截取字符串
			long longTime = Long.parseLong(realTime);
			if (longTime < 0) {
				s = "";
			} else {
				s = daySdf.format(new Date(longTime));
			}

		}
		return s;
	}
	/**
	 * 返回常规的时间格式yyyy-MM-dd HH:mm:ss
	 * @param str
	 * @return
	 */
	public static String getCommonDate(String str){
		String s;
		if (TextUtils.isEmpty(str)) {
			s = "";
		} else if(str.indexOf("(")==-1){
			s = str;
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String realTime = str.substring(str.indexOf("(") + 1,
					str.indexOf("(") + 14);// 截取字符串
			long longTime = Long.parseLong(realTime);
			if (longTime < 0) {
				s = "";
			} else {
				s = sdf.format(new Date(longTime));
			}
		}
		return s;
	}
	/**
	 * 计算剩余时间
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return
	 */
	public static String getRemainTime(String startTime, String endTime) {
		String realStartTime;
		long longStartTime=0;
		// An empty start time leaves 0, which is later replaced by the current time, so the
		// not-yet-started branch cannot be taken.
		if (!TextUtils.isEmpty(startTime)) {
			realStartTime = startTime.substring(startTime.indexOf("(") + 1,
					startTime.indexOf("(") + 14);// 截取字符串
			longStartTime = Long.parseLong(realStartTime);
		}
		String realEndTime = endTime.substring(endTime.indexOf("(") + 1,
				endTime.indexOf("(") + 14);// 截取字符串
		// Remaining time is measured from this moment yesterday. An end time equal to now
		// therefore gives "剩余:1天0小时0分", and registration counts as closed only once the end is
		// more than a day past.
		Calendar calendar = Calendar.getInstance();  
		calendar.add(Calendar.DAY_OF_MONTH, -1);  
		long yesterdayTime = calendar.getTimeInMillis();
		long currentTime =  new Date().getTime();
		long longEndTime = Long.parseLong(realEndTime);
		
		if (longStartTime == 0) {
			longStartTime =  currentTime;
		}	
		
		System.out.println("currentTime="+currentTime+",endTime="+longEndTime+",remainTime="+(longEndTime-currentTime));
		if (currentTime < longStartTime) {
			return "报名还未开始";
		} else if(yesterdayTime>longEndTime){
			return "报名已结束";
		}else{
			return "剩余:"+getTwoDateMinus(longEndTime - yesterdayTime);
		}
	}
	/** 
	 * 计算时间差(天，小时，分)
	 *           
	 * @param diff
	 *            传入毫秒值计算
	 * @return
	 */
	public static String getTwoDateMinus(long diff){  
	        // Each unit is truncated and seconds are dropped; for example 90061000 ms is 1 day
	        // with 3661000 left, then 1 hour with 61000 left, then 1 minute, giving "1天1小时1分".
	        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数   
	        long nh = 1000 * 60 * 60;// 一小时的毫秒数   
	        long nm = 1000 * 60;// 一分钟的毫秒数   
	        
	        // 计算差多少天   
	        long day = diff / nd;   
	        // 计算差多少小时   
	        long hour = diff % nd / nh;   
	        // 计算差多少分钟   
	        long min = diff % nd % nh / nm; 
	         
	        return day+"天"+hour+"小时"+min+"分";   
	    }   
}
