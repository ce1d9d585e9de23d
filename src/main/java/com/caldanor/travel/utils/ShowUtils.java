/*
 * Shows toasts and hides the soft keyboard. Every toast overload ends in showToast(String), which
 * reuses one static Toast built on the application context. A new message therefore replaces the
 * text of the current toast instead of queuing another, and the Context arguments are ignored.
 */
package com.caldanor.travel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.caldanor.travel.TravelApplication;

@SuppressWarnings("deprecation")
public class ShowUtils {
	private static Toast mToast = null;

	/**
	 * Set when the class is first loaded, so the application instance must exist before any method
	 * here is called.
	 */
	private static final Context mContext = TravelApplication.getInstance();

	/**
	 * convenience method for show toast
	 * 
	 * @param context
	 * @param strShowId
	 */
	public static void showToast(final Context context, int strShowId) {
		showToast(strShowId);
	}

	/**
	 * convenience method for show toast
	 * 
	 * @param strShowId
	 */
	public static void showToast(int strShowId) {
		String show_str = mContext.getString(strShowId);
		showToast(show_str);
	}

	/**
	 * convenience method for show toast
	 * 
	 * @param context
	 * @param show_str
	 */
	public static void showToast(final Context context, final String show_str) {
		showToast(show_str);
	}

	public static void showToast(final String str) {
		// Empty text and the literal string "null" are dropped without showing a toast.
		if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
			if (null == mToast) {
				// Built once with empty text; every later call only swaps the text and duration.
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
			}
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.show();
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param activity
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param dialog
	 */
	public static void hideSoftInput(Dialog dialog) {
		if (dialog != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) dialog
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = dialog.getCurrentFocus();
			if (view != null) {
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

}
