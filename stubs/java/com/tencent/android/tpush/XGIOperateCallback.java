// A stand-in for the push SDK, written for this project: the result callback of registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/**
	 * @param data 注册成功时为设备 token
	 */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
