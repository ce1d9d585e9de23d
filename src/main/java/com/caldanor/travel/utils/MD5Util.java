/*
 * Thin wrapper that passes the string to Utils.Md5 and returns its result.
 */
package com.caldanor.travel.utils;

import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 32 位小写十六进制 MD5，与登录、注册所用的 Utils.Md5 相同
	 */
	public static String Md5(String str) throws NoSuchAlgorithmException {
		return Utils.Md5(str);
	}
}
