package com.caldanor.travel.config;

import android.os.Environment;

/**
 * 应用在外部存储上用到的目录
 */
public class Constants {

	// 应用根目录（更新包下载到这里）
	public static final String BASE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/caldanor_travel";

	// 图片缓存目录
	public static final String ICON_CACHE_DIR = BASE_PATH + "/cache";

	// 拍照图片目录
	public static final String ICON_PIC_DIR = BASE_PATH + "/pic";

	// 缩略图目录
	public static final String ICON_THUMB_DIR = BASE_PATH + "/thumb";

	// 音频缓存目录
	public static final String AUDIO_CACHE_DIR = BASE_PATH + "/audio";
}
