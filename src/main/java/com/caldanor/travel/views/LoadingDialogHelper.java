/*
 * Shows and hides one lazily created, non-cancelable CustomProgressDialog for the given context.
 * showWaitingDialog shows it only if it is not already showing, and hideWaitingDialog dismisses it
 * only if it is showing; both swallow exceptions. A key listener handles Back by hiding the dialog
 * and then calling the optional OnDialogKeyBackListener.
 */
package com.caldanor.travel.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class LoadingDialogHelper {
	//progressdialog 全局变量
	private ProgressDialog dialogView = null;
	//上下文对象属性
	private Context mContext = null;
	
	public interface OnDialogKeyBackListener
	{
		public void onKeyBackListener();
	}
	
	public LoadingDialogHelper(Context context)
	{
		this.mContext =  context;	
	}
	
	private OnDialogKeyBackListener mOnDialogKeyBackListener = null;
	public void setOnDialogKeyBackListener(OnDialogKeyBackListener listener)
	{
		this.mOnDialogKeyBackListener = listener;
	}
	public void showWaitingDialog() {
		if(  dialogView == null){
			//初始化 圆形进度条
			dialogView = new CustomProgressDialog(mContext);	
			// Because the dialog is not cancelable, Back does not close it by itself;
			// mOnKeyListener below handles that key.
			dialogView.setCancelable(false);
		}
		dialogView.setOnKeyListener(mOnKeyListener);
		if(!dialogView.isShowing()){
			//显示
			try {
				dialogView.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void hideWaitingDialog() {
		if(dialogView != null && dialogView.isShowing()){
			try {
				dialogView.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 按返回键时关闭对话框并通知监听器
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener()
	{
		
		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
		{
			boolean result = false;
			// Only the key-down of Back is consumed; its key-up and all other keys return false.
			if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK))
			{
				result = true;
				hideWaitingDialog();
				if (mOnDialogKeyBackListener != null)
				{
					mOnDialogKeyBackListener.onKeyBackListener();
				}
			}
			return result;
		}
	};
}
