package com.dvr.calendar;

/**
 * Stand-in for the callback interface of the DVR calendar widget (not served): told when the
 * shown month changes and when a day is tapped.
 */
public interface UpdateCalendarInterface {

	void updateCalendar(int year, int month);

	void selectDay(int year, int month, int day, boolean hasRecord);
}
