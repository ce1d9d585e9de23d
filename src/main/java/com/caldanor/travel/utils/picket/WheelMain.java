/*
 * Connects the WheelViews found in an inflated picker layout to string adapters and reads the
 * selection back. The alert wheel lists fixed reminder choices; the date wheels list the years
 * 1990–2100, the months 01–12 and the days of the chosen month, and a listener on the year and
 * month wheels rebuilds the day list whenever either changes.
 */
package com.caldanor.travel.utils.picket;

import android.view.View;

import com.caldanor.travel.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the wheels of an inflated picker layout: the alert-time wheel of reminderpicker, or
 * the year/month/day wheels of timepicker.
 */
public class WheelMain {
	/**
	 * The year wheel index is the year minus START_YEAR, e.g. index 35 is 2025; END_YEAR is
	 * included, giving 111 items.
	 */
	public static final int START_YEAR = 1990;
	public static final int END_YEAR = 2100;
	private static final String[] ALERT_TIMES = { "无", "准时", "提前5分钟", "提前15分钟", "提前30分钟", "提前1小时", "提前1天" };

	private View view;
	private WheelView wv_alert;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public WheelMain(View view) {
		this.view = view;
	}

	public void initAlertTimePicker() {
		wv_alert = (WheelView) view.findViewById(R.id.reminder_picker);
		wv_alert.setAdapter(new AlertWheelAdapter(ALERT_TIMES));
		wv_alert.setCurrentItem(0);
	}

	public String getAlertTime() {
		// Returns the label of the selected row; valid only after initAlertTimePicker.
		return wv_alert.getAdapter().getItem(wv_alert.getCurrentItem());
	}

	public int getCurNum() {
		return wv_alert.getCurrentItem();
	}

	/**
	 * Joins the parts exactly as given, with no padding or checks.
	 */
	public String getTime(String year, String month, String day, String hour, String minute, String second) {
		return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
	}

	/**
	 * Fills the date wheels and selects the given date (month counted from 0). The day wheel
	 * follows the length of the chosen month.
	 */
	public void initDatePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_year.setAdapter(new AlertWheelAdapter(numbers(START_YEAR, END_YEAR, "年")));
		// The year wheel is not cyclic, so a year outside 1990–2100 is clamped to the first or
		// last year.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new AlertWheelAdapter(numbers(1, 12, "月")));
		wv_month.setCyclic(true);
		// Calendar months count from 0, which matches the wheel index for 01–12.
		wv_month.setCurrentItem(month);
		wv_day.setCyclic(true);
		// The day list must exist before the day is selected, and updateDays reads the year and
		// month wheels, so they must be set first.
		updateDays();
		// Days count from 1, wheel indexes from 0.
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Listeners are added after the initial selection, so setting up the wheels does not run
		// updateDays again.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		// E.g. February 2024 gives 29 items; setAdapter moves a selection past the new end to the
		// last day, so day 31 becomes 30 when April is chosen.
		wv_day.setAdapter(new AlertWheelAdapter(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日")));
	}

	/**
	 * The chosen date as yyyy-MM-dd.
	 */
	public String getDate() {
		// Turns wheel indexes back into a date, e.g. year 34, month 0, day 8 gives 2024-01-09.
		return String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	private static String[] numbers(int from, int to, String label) {
		String[] items = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			// Two-digit zero padding plus the unit, e.g. 5 with 月 gives 05月; Locale.US keeps ASCII
			// digits whatever the device locale is.
			items[i - from] = String.format(Locale.US, "%02d", i) + label;
		}
		return items;
	}
}
