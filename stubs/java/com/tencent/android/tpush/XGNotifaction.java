// A stand-in for the push SDK, written for this project: one arriving notification, with the Notification about to be shown.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class XGNotifaction {

	private static final String CHANNEL_ID = "xg_push";
	private static int nextId = 1;

	private Context context;
	private int notifyId;
	private String title;
	private String content;
	private String customContent;
	private Notification notifaction;

	/**
	 * 按默认方式生成通知：应用图标、标题、内容，点击打开应用。
	 */
	XGNotifaction(Context context, String title, String content, String customContent) {
		this.context = context.getApplicationContext();
		this.notifyId = nextId++;
		this.title = title;
		this.content = content;
		this.customContent = customContent;

		NotificationManager manager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this.context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this.context);
		}
		Intent intent = this.context.getPackageManager()
				.getLaunchIntentForPackage(this.context.getPackageName());
		builder.setSmallIcon(this.context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(this.context, notifyId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notifaction = builder.build();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 自定义内容，服务端给的 JSON 文本
	 */
	public String getCustomContent() {
		return customContent;
	}

	public Notification getNotifaction() {
		return notifaction;
	}

	/**
	 * 把通知显示在状态栏
	 */
	public void doNotify() {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, notifaction);
	}

	@Override
	public String toString() {
		return "XGNotifaction [title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
