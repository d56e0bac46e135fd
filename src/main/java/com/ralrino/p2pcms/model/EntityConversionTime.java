package com.ralrino.p2pcms.model;

/**
 * A moment split into its calendar fields, as TimeUtils.getCurrentTimeEntity fills them. Month
 * counts from 1, week from Monday as 1, fest is the quarter of the year.
 */
public class EntityConversionTime {
	private int year;
	private int month;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	private int second;
	private int week;
	private int monthAllDay;
	private int fest;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setMonthAllDay(int monthAllDay) {
		this.monthAllDay = monthAllDay;
	}

	public void setFest(int fest) {
		this.fest = fest;
	}
}
