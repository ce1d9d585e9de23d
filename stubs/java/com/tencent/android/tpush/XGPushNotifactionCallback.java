// A stand-in for the push SDK, written for this project: the callback through which arriving notifications reach the app.
package com.tencent.android.tpush;

/**
 * 设置后，到达的通知交给 handleNotify 处理，而不是直接显示。
 */
public interface XGPushNotifactionCallback {

	void handleNotify(XGNotifaction xGNotifaction);
}
