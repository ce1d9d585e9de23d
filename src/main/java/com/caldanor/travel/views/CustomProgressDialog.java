package com.caldanor.travel.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The waiting dialog of LoadingDialogHelper: a spinner with a short text, not cancelled by touches
 * outside it.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
		setMessage("加载中...");
	}
}
