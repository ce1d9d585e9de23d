/*
 * Holds a single mutable static string shared by all callers.
 */
package com.caldanor.travel.config;

public class GlobalVariable {

	/**
	 * 应用的 User-Agent，TravelApplication 启动时在末尾加上版本号
	 */
	public static String USER_AGENT = "CaldanorTravel/Android/";
}
