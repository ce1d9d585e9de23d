// A stand-in for the push SDK, written for this project. No push service is contacted: the token
// is made on the device, and notifications enter through notificationArrived, which plays the
// push service's part (tests and the start command call it).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

	private static final String PREFS_NAME = "xg_push";
	private static final String KEY_TOKEN = "token";

	private static XGPushNotifactionCallback notifactionCallback;
	private static boolean registered;

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		notifactionCallback = callback;
	}

	/**
	 * 注册设备（账号只对真正的推送服务有意义，这里不记录）。
	 */
	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	/**
	 * 同上，成功后把设备 token 交给 callback。
	 */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		registered = true;
		if (callback != null) {
			callback.onSuccess(getToken(context), 0);
		}
	}

	public static void unregisterPush(Context context) {
		registered = false;
	}

	/**
	 * 设备 token：第一次使用时生成，之后保持不变
	 */
	private static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	/**
	 * 推送服务送达一条通知：设备已注册时生成通知，交给已设置的回调，没有回调时直接显示。
	 *
	 * @return 设备未注册（通知不会送达）时为 null
	 */
	public static XGNotifaction notificationArrived(Context context, String title, String content,
			String customContent) {
		if (!registered) {
			return null;
		}
		XGNotifaction notifaction = new XGNotifaction(context, title, content, customContent);
		if (notifactionCallback != null) {
			notifactionCallback.handleNotify(notifaction);
		} else {
			notifaction.doNotify();
		}
		return notifaction;
	}
}
