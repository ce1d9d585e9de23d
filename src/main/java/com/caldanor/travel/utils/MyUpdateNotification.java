/*
 * Keeps one ongoing status-bar notification with a 0–100 progress bar for an update download, held
 * in a process-wide singleton. showNotification builds it, updateProgress repaints it, and
 * clearNotification cancels it and resets the state so the next showNotification builds a fresh
 * one. The builder field doubles as the flag that a notification is showing.
 */
package com.caldanor.travel.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.caldanor.travel.model.UpdateItem;

/**
 * 新版本下载进度的状态栏通知
 */
public class MyUpdateNotification {

	private static final int NOTIFY_ID = 0x100;
	private static final String CHANNEL_ID = "update";

	private static MyUpdateNotification instance = null;

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder = null;
	/**
	 * -1 means no notification; it differs from every valid percentage, so the first update after
	 * showNotification's 0 is always drawn.
	 */
	private int mProgress = -1;

	private MyUpdateNotification(Context context) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized MyUpdateNotification getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton does not hold on to the activity
			// that first asked for it.
			instance = new MyUpdateNotification(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 开始下载时显示通知；已在显示时不重复创建
	 */
	public void showNotification(Context context, UpdateItem updateItem) {
		if (mBuilder != null) {
			return;
		}
		// From API 26 a notification must be posted to a channel; creating an existing channel
		// again does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(context);
		}
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载新版本 " + updateItem.getVersion())
				.setContentText("0%")
				.setProgress(100, 0, false)
				.setOngoing(true);
		mProgress = 0;
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	/**
	 * 更新下载进度（0-100），进度没有变化时不刷新
	 */
	public void updateProgress(int progress) {
		// Calls before showNotification or after clearNotification are ignored, as are repeats of
		// the current value, which avoids needless notify calls.
		if (mBuilder == null || progress == mProgress) {
			return;
		}
		mProgress = progress;
		mBuilder.setProgress(100, progress, false).setContentText(progress + "%");
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	public void clearNotification() {
		mNotificationManager.cancel(NOTIFY_ID);
		mBuilder = null;
		mProgress = -1;
	}
}
