/*
 * matches checks the whole string, so 10000000000 passes and +10000000000 fails.
 */
package com.caldanor.travel.utils;

import android.text.TextUtils;

public class CheckUtil {

	/**
	 * 是否为手机号：以 1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return !TextUtils.isEmpty(mobiles) && mobiles.matches("1\\d{10}");
	}
}
