/*
 * Registers the device with the push service under the current user id and reports the returned
 * token to the server together with push_way. Failures at either step are only logged.
 * Unregistering is delegated to Utils.
 */
package com.caldanor.travel.push;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.net.http.QBaoJsonRequest;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

/**
 * 推送注册与解除
 */
public class PushManager {

	/**
	 * 推送方式：2 信鸽推送，3 华为手机（登录时按手机品牌设置）
	 */
	public static int push_way = 2;

	/**
	 * 登录成功后注册推送，并把设备 token 上报给服务端
	 */
	public static void registerPush() {
		final TravelApplication app = TravelApplication.getInstance();
		// The user id is read again inside the callback, so the token is reported under whoever is
		// logged in when registration completes.
		XGPushManager.registerPush(app, app.getCurrUserId(), new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				// String.valueOf turns a null token into the text null.
				updateToken(app.getCurrUserId(), String.valueOf(data));
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogX.getInstance().e("push", "注册推送失败：" + errCode + " " + msg);
			}
		});
	}

	/**
	 * 退出登录时解除推送
	 */
	public static void unRegisterPush() {
		Utils.unRegisterPush();
	}

	private static void updateToken(String userId, String token) {
		QBaoJsonRequest<QBStringDataModel> request = new QBaoJsonRequest<QBStringDataModel>(Request.Method.POST,
				ServerUrl.URL_UPDATETOKEN, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request, QBStringDataModel response) {
						// The reply is only logged; nothing is retried or stored.
						LogX.getInstance().d("push", "token 上报：" + response.getData());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(Request<?> request, VolleyError error) {
						LogX.getInstance().e("push", "token 上报失败：" + error);
					}
				});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("token", token);
		// push_way is read when the token is sent, so it must be set before registration
		// completes.
		params.put("push_way", String.valueOf(push_way));
		request.addParams(params);
		TravelApplication.getInstance().getRequestQueue().add(request);
	}
}
