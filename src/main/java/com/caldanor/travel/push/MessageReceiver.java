/*
 * Turns help-request pushes into notifications that the app builds itself, and removes them later.
 * sendOrderNotificaton posts each one under the request id as tag plus a fixed numeric id, and
 * cancelNotificaton removes by the same pair, so SosDetailActivity clears exactly the notification
 * for its request. Both methods use the application context, so neither needs an activity.
 */
package com.caldanor.travel.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.sos.SosDetailActivity;
import com.caldanor.travel.utils.SharedPreferencesManager;
import com.tencent.android.tpush.XGNotifaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知的处理：应急救助通知由应用自己显示，点击打开救助详情
 */
public class MessageReceiver {

	private static final String CHANNEL_ID = "urgent_help";
	/**
	 * Shared by every help notification; the tag alone tells them apart.
	 */
	private static final int NOTIFY_ID_URGENT_HELP = 1;

	/**
	 * 自定义内容带有 urgent_help_int_id（以及 north、east）时显示应急救助通知
	 *
	 * @return 已处理时为 true；false 表示按默认方式显示
	 */
	public static boolean sendOrderNotificaton(XGNotifaction xGNotifaction) {
		String customContent = xGNotifaction.getCustomContent();
		// Any push that is not a help request returns false: one with no custom content, content
		// that is not JSON, or no id.
		if (TextUtils.isEmpty(customContent)) {
			return false;
		}
		JSONObject custom;
		try {
			custom = new JSONObject(customContent);
		} catch (JSONException e) {
			return false;
		}
		String intId = custom.optString("urgent_help_int_id");
		if (TextUtils.isEmpty(intId)) {
			return false;
		}

		Context context = TravelApplication.applicationContext;
		Intent intent = new Intent(context, SosDetailActivity.class);
		intent.putExtra("urgent_help_int_id", intId);
		// optString yields an empty string for a missing coordinate.
		intent.putExtra("north", custom.optString("north"));
		intent.putExtra("east", custom.optString("east"));
		// Needed because the activity is started from the application context, outside any task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is the id's hash, so each request gets its own PendingIntent, and a
		// repeat push for the same id updates its extras. FLAG_IMMUTABLE is required from Android
		// 12.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, intId.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists keeps the user's settings for it, so
			// repeating this on every push changes nothing the user set.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应急救助",
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// With sound off, only the default lights are used; DEFAULT_ALL adds the default sound and
		// vibration.
		boolean sound = new SharedPreferencesManager(context).readIsPushSound();
		Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(xGNotifaction.getTitle())
				.setContentText(xGNotifaction.getContent())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(sound ? Notification.DEFAULT_ALL : Notification.DEFAULT_LIGHTS)
				.build();
		// 以救助 id 作为 tag，打开详情时按 id 取消
		manager.notify(intId, NOTIFY_ID_URGENT_HELP, notification);
		return true;
	}

	/**
	 * 取消该救助 id 的通知，id 为空时不处理
	 */
	public static void cancelNotificaton(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		NotificationManager manager = (NotificationManager) TravelApplication.applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id, NOTIFY_ID_URGENT_HELP);
	}
}
