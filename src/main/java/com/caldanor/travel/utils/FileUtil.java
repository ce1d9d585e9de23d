/*
 * Builds file names from a URL hash or a timestamp, and creates directories when they are missing.
 */
package com.caldanor.travel.utils;

import java.io.File;

public class FileUtil {

	/**
	 * 由网址得到固定的文件名：网址的 MD5 加上后缀
	 */
	public static String convertUrlToFileName(String url, String suffix) {
		return Utils.Md5(url) + suffix;
	}

	/**
	 * 生成不重复的文件名，如 pic_1400000000000.jpg
	 */
	public static String getUniqueName(String suffix, String prefix) {
		// Two calls in the same millisecond with the same prefix and suffix return the same name.
		return prefix + "_" + System.currentTimeMillis() + suffix;
	}

	/**
	 * 目录不存在时创建
	 *
	 * @return 目录是否存在
	 */
	public static boolean ensureAppPath(String dir) {
		File file = new File(dir);
		// Also true when the path already exists as a plain file rather than a directory.
		return file.exists() || file.mkdirs();
	}
}
