/*
 * Shares a title and a text through the system share sheet: share sends a plain-text ACTION_SEND
 * intent, wrapped in a chooser, from the stored activity.
 */
package com.caldanor.travel.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：打开系统的分享选择框
 */
public class UmengShareUtils {

	private Activity activity;
	private String title;
	private String content;

	public UmengShareUtils(Activity activity, String title, String content) {
		this.activity = activity;
		this.title = title;
		this.content = content;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser shows the app picker on every call; title serves as both the subject and the
		// picker heading.
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * 分享目标的返回结果；系统分享不需要授权回调，这里不做处理
	 */
	public void authSSO(int requestCode, int resultCode, Intent data) {
	}
}
