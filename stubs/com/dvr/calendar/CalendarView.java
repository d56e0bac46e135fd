package com.dvr.calendar;

// Stand-in for the DVR calendar widget (com.dvr.calendar, not served): a month grid, Sunday
// first, inflated from layout/calendar_view. Days listed in mRecordTimeInfo.nDayBits are marked;
// a tapped day is marked as selected and reported through UpdateCalendarInterface.selectDay.

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.ushacam.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {

	/** The month whose recorded days the caller has filled in; nMonth counts from 1. */
	public static class RecordTimeInfo {
		public int nYear;
		public int nMonth;
		public List<Integer> nDayBits = new ArrayList<Integer>();
	}

	private static final int COLOR_RECORD = Color.parseColor("#81D4FA");
	private static final int COLOR_SELECTED = Color.parseColor("#FF9800");

	public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();

	private LinearLayout mDaysLayout;
	private UpdateCalendarInterface mInterface;
	private int mYear;
	private int mMonth;
	private int mSelectedDay = 0;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);
		mDaysLayout = (LinearLayout) findViewById(R.id.ll_calendar_days);
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		updateCalendar();
	}

	public void setUpdateCalendarInterface(UpdateCalendarInterface updateCalendarInterface) {
		mInterface = updateCalendarInterface;
	}

	/** Shows the given month (1-based) and tells the interface, as a month change does. */
	public void setShowData(int year, int month) {
		moveTo(year, month);
	}

	public int getCurrentYear() {
		return mYear;
	}

	public int getCurrentMonth() {
		return mMonth;
	}

	public String setPrevViewYearItem() {
		return moveTo(mYear - 1, mMonth);
	}

	public String setPrevViewMonthItem() {
		return mMonth == 1 ? moveTo(mYear - 1, 12) : moveTo(mYear, mMonth - 1);
	}

	public String setNextViewMonthItem() {
		return mMonth == 12 ? moveTo(mYear + 1, 1) : moveTo(mYear, mMonth + 1);
	}

	public String setNextViewYearItem() {
		return moveTo(mYear + 1, mMonth);
	}

	/** Title of the shown month, "year/month" with the month not padded. */
	private String moveTo(int year, int month) {
		mYear = year;
		mMonth = month;
		mSelectedDay = 0;
		updateCalendar();
		if (mInterface != null) {
			mInterface.updateCalendar(mYear, mMonth);
		}
		return mYear + "/" + mMonth;
	}

	/** Redraws the shown month with the days in nDayBits and the selected day marked. */
	public void updateCalendar() {
		mDaysLayout.removeAllViews();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear, mMonth - 1, 1);
		int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		for (int cell = 0; cell < firstColumn + maxDay; cell++) {
			if (cell % 7 == 0) {
				row = new LinearLayout(getContext());
				mDaysLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			TextView dayView = new TextView(getContext());
			dayView.setGravity(Gravity.CENTER);
			dayView.setPadding(0, 12, 0, 12);
			row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			final int day = cell - firstColumn + 1;
			if (day < 1) {
				continue;
			}
			dayView.setText(String.valueOf(day));
			dayView.setTag(day);
			if (day == mSelectedDay) {
				dayView.setBackgroundColor(COLOR_SELECTED);
			} else if (mRecordTimeInfo.nDayBits.contains(day)) {
				dayView.setBackgroundColor(COLOR_RECORD);
			}
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedDay = day;
					updateCalendar();
					if (mInterface != null) {
						mInterface.selectDay(mYear, mMonth, day,
								mRecordTimeInfo.nDayBits.contains(day));
					}
				}
			});
		}
	}
}
