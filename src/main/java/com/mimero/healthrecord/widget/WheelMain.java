/*
 * Drives a date picker, optionally with hours and minutes, over five WheelViews found in the given
 * view. initDateTimePicker gives each wheel a numeric adapter and a start index, and makes any
 * year or month change rebuild the day wheel; getTime reads the indices back as text. screenheight
 * has to be set first, since the shared text size is derived from it.
 */
package com.mimero.healthrecord.widget;

import android.view.View;

import com.mimero.healthrecord.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 日期（或日期加时间）选择器，滚轮在R.layout.timepicker中
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度，决定滚轮文字大小 */
	public int screenheight;
	/** 是否选择时分 */
	private boolean hasTime;

	/**
	 * @param view 由R.layout.timepicker生成的View
	 * @param hasTime 是否选择时分
	 */
	public WheelMain(View view, boolean hasTime) {
		this.hasTime = hasTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * @param month 从0开始的月份（同Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * @param month 从0开始的月份（同Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// 文字大小按屏幕高度
		WheelView.TEXT_SIZE = (screenheight / 100) * 3;

		// 年
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel("年");
		// The year becomes an index counted from 1900, so 2024 gives 124.
		wv_year.setCurrentItem(year - START_YEAR);
		// 月
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setLabel("月");
		// The 0-based month is used as the index as it is and shown plus one. Year and month are
		// set before the day adapter is built, since getDaysOfMonth reads both wheels.
		wv_month.setCurrentItem(month);
		// 日，天数随年月变化
		wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(), "%02d"));
		wv_day.setLabel("日");
		// The index is clamped to the month's length: day 31 in a 30-day month becomes index 29,
		// shown as 30.
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Runs on each index change, including each row passed while dragging; setAdapter
				// clamps the day without notifying, so the 31st moved to February 2023 becomes the
				// 28th.
				wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(), "%02d"));
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		if (hasTime) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	/** 当前年月的天数 */
	private int getDaysOfMonth() {
		// GregorianCalendar months are 0-based like the wheel index, so indices 124 and 1 give
		// February 2024 and 29 days.
		return new GregorianCalendar(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return hasTime时为"yyyy-MM-dd HH:mm"，否则为"yyyy-MM-dd"
	 */
	public String getTime() {
		// Month and day indices get 1 added back; Locale.US keeps the digits ASCII.
		String date = String.format(Locale.US, "%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (hasTime) {
			date += String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		}
		return date;
	}
}
