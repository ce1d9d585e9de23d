/*
 * Singleton that passes debug and error messages to android.util.Log only when BuildConfig.DEBUG
 * is true, so release builds print nothing.
 */
package com.caldanor.travel.utils;

import android.util.Log;

import com.caldanor.travel.BuildConfig;

/**
 * 日志输出，只在调试版本中打印
 */
public class LogX {

	private static final LogX instance = new LogX();

	private LogX() {
	}

	public static LogX getInstance() {
		return instance;
	}

	public void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
