/*
 * Converts between epoch milliseconds and text in three fixed patterns, one of which shapes the
 * media file names, and breaks a millisecond value into calendar fields. Each parse method starts
 * from a Calendar set to the current time and overwrites it only on success, so unparseable text
 * yields the current time rather than an error. Every call builds its own SimpleDateFormat, so no
 * formatter instance is shared between callers.
 */
package com.ralrino.p2pcms.util;

import com.ralrino.p2pcms.model.EntityConversionTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Underscores keep the timestamp usable inside file names; MediaManager parses it back with
	 * this same pattern.
	 */
	public static final String FORMAT_FILE_TIME = "yyyy_MM_dd_HH_mm_ss";

	public static final String FORMAT_TIME_P6S = "yyyyMMdd HH:mm:ss";
	
	public static long formatP6SToMills(String strTime){
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat sf = new SimpleDateFormat(FORMAT_TIME_P6S);
			Date date = sf.parse(strTime);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return calendar.getTimeInMillis();
	}

	
	public static long formatStrToMills(String strTime,String format){
		Calendar calendar = Calendar.getInstance();
		try {
			boolean boolTime = true;
			// Only an empty format falls back to FORMAT_TIME_P6S; any other non-null pattern is
			// used as given.
			if(format!= null && "".equals(format)){
				boolTime =false;
			}
			
			 SimpleDateFormat sf = new SimpleDateFormat(boolTime ? format : FORMAT_TIME_P6S);
			 Date date = sf.parse(strTime);
			 calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}

	public static String formatP6SToString(long mills){
		SimpleDateFormat sf = new SimpleDateFormat(FORMAT_TIME_P6S);
		return sf.format(mills);
	}
	
	public static String getFileTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FILE_TIME);
		return dateFormat.format(new Date());
	}

	public static String long2String(long mills){
		SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_TIME);
		return dateFormat.format(mills);
	}

	public static long string2long(String defaultTime){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat(FORMAT_TIME);
		try {
			calendar.setTime(sf.parse(defaultTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * 将毫秒数换算成不同的时间
	 * @param mills
	 * @return
	 */
	public static EntityConversionTime getCurrentTimeEntity(long mills){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		EntityConversionTime entity = new EntityConversionTime();
		
		entity.setYear(calendar.get(Calendar.YEAR));
		entity.setMonth(calendar.get(Calendar.MONTH) + 1);
		entity.setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		entity.setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
		entity.setMinute(calendar.get(Calendar.MINUTE));
		entity.setSecond(calendar.get(Calendar.SECOND));
		// DAY_OF_WEEK counts Sunday as 1, and the switch renumbers the days so Monday is 1 and
		// Sunday is 7.
		int weekNum = 1;
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		switch (week) {
		case Calendar.MONDAY:
			weekNum = 1;
			break;
		case Calendar.TUESDAY:
			weekNum = 2;
			break;
		case Calendar.WEDNESDAY:
			weekNum = 3;
			break;
		case Calendar.THURSDAY:
			weekNum = 4;
			break;
		case Calendar.FRIDAY:
			weekNum = 5;
			break;
		case Calendar.SATURDAY:
			weekNum = 6;
			break;
		case Calendar.SUNDAY:
			weekNum = 7;
			break;
		}
		entity.setWeek(weekNum);

		// Month lengths come from the one-based month stored above, with February checked through
		// isLeapYear.
		int monthNum = 30;
		switch (entity.getMonth()) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			monthNum = 31;
			break;
		case 2:
			if (isLeapYear(entity)) {
				monthNum = 29;
			} else {
				monthNum = 28;
			}
			break;
		default:
			monthNum = 30;
			break;
		}
		entity.setMonthAllDay(monthNum);

		// Quarter of the year: months 1 to 3 give 1, months 4 to 6 give 2, and so on, so August
		// gives 3.
		if (entity.getMonth() <= 3) {
			entity.setFest(1);
		} else if (entity.getMonth() <= 6) {
			entity.setFest(2);
		} else if (entity.getMonth() <= 9) {
			entity.setFest(3);
		} else if (entity.getMonth() <= 12) {
			entity.setFest(4);
		}

		return entity;
	}

	/**
	 * Applies the Gregorian rule: 2000 is a leap year because it is divisible by 400, 1900 is not
	 * because it is divisible by 100 only, and 2024 is because it is divisible by 4.
	 */
	public static boolean isLeapYear(EntityConversionTime dt) {
		int year = dt.getYear();
		if (year % 4 == 0) {
			if (year % 100 == 0) {
				return year % 400 == 0;
			}
			return true;
		}
		return false;
	}
	
}
