/*
 * Shows an update prompt by registering itself as the exit listener of the shared UpdateManager
 * and asking it to show its ask dialog when the views are set up. The manager reports the user's
 * choice through onExit, which either exits the whole app or just closes this screen. Two static
 * launchers put the UpdateItem extra into the Intent; the background one adds
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a context that is
 * not an activity.
 */
package com.caldanor.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldanor.travel.R;
import com.caldanor.travel.model.UpdateItem;
import com.caldanor.travel.utils.UpdateManager;
import com.caldanor.travel.utils.Utils;

/**
 * @类名:UpdateActivity.java
 * @描述:更新页面
 */
public class UpdateActivity extends BaseActivity implements UpdateManager.OnExitListener {
	UpdateManager updateManager = null;

	@Override
	protected void onDestroy() {
		// updateManager is still null if initViews never ran, so the dialog is dismissed only when
		// the manager was obtained.
		if (updateManager != null) {
			updateManager.dismissDialog();
		}
		super.onDestroy();
	}

	public void initViews(Context mContext, View rootView) {
		updateManager = UpdateManager.getInstance();
		// The listener is set before the dialog is shown so that the user's choice reaches onExit.
		updateManager.setExitListener(this);
		updateManager.showAskDialog(this);
	}

	public void bindListener() {

	}

	public void initData() {

	}

	public int getLayoutId() {
		return R.layout.update_activity;
	}

	@Override
	public void onExit(boolean isExitApp) {
		if (isExitApp) {
			// 退出应用
			Utils.exit();
		} else {
			// 不退出应用
			finish();
		}
	}

	public static void startUpdateActivity(Context context, UpdateItem updateItem) {
		Intent intent = new Intent(context, UpdateActivity.class);
		// SINGLE_TOP reuses the instance already on top of the task instead of stacking a second
		// update screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("UpdateItem", updateItem);
		context.startActivity(intent);
	}

	public static void startUpdateActivityBackground(Context context, UpdateItem updateItem) {
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("UpdateItem", updateItem);
		context.startActivity(intent);
	}
}
