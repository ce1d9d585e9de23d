/*
 * Counts whole days between two date strings.
 */
package com.caldanor.travel.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateUtil {

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/**
	 * 两个 yyyy-MM-dd 日期相差的天数（end 早于 start 时为负数）。
	 * 任一日期为空或无法解析时返回 0，即不限制日期范围。
	 */
	public static long getDiffDay(String start, String end) {
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
			return 0;
		}
		// Creating a new formatter on each call means no SimpleDateFormat state is shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 按 GMT 解析，避免夏令时让一天不足 24 小时
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// Both dates parse to GMT midnight, so the difference is an exact multiple of ONE_DAY,
			// and an end one day after the start gives 1. The formatter is lenient, so an
			// out-of-range day rolls into the next month.
			return (format.parse(end).getTime() - format.parse(start).getTime()) / ONE_DAY;
		} catch (ParseException e) {
			return 0;
		}
	}
}
