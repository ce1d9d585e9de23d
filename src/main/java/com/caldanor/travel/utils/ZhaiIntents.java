/*
 * Intent action and extra key constants grouped in a non-instantiable holder, with a nested Share
 * group for sharing text, links, tasks, commodity info and picture picking.
 */
package com.caldanor.travel.utils;

public final class ZhaiIntents {

	/**
	 * Private so the holder is never instantiated.
	 */
	private ZhaiIntents() {
	}

	/** 分享 */
	public static final class Share {

		/**
		 * Private because Share only groups constants.
		 */
		private Share() {
		}

		/** 分享操作 */
		public static final String ACTION = "com.qianwang.qianbao.SHARE";

		/** 分享文字 */
		public static final String EXTRA_TEXT = "com.qianwang.qianbao.extra.TEXT";

		/** 分享类型 */
		public static final String EXTRA_TEXT_TYPE = "com.qianwang.qianbao.extra.TEXT_TYPE";

		/** 分享跳转链接 */
		public static final String EXTRA_TEXT_LINK = "com.qianwang.qianbao.extra.TEXT_LINK";

		/**
		 * Extra key for task data attached to a share.
		 */
		public static final String EXTRA_TEXT_TASK = "com.qianwang.qianbao.extra.TEXT_TASK";

		/** 商品信息 */
		public static final String EXTRA_TEXT_COMMODITY = "com.qianwang.qianbao.extra.TEXT_COMMODITY";

		/**
		 * Picture actions for picking several images or a single image.
		 */
		public static final String ACTION_MULTIPLE_PICK = "com.qianwang.qianbao.picture.ACTION_MULTIPLE_PICK";
		public static final String ACTION_PICK = "com.qianwang.qianbao.picture.ACTION_PICK";

	}

}
