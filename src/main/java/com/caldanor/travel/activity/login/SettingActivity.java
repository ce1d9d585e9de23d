/*
 * Hosts SettingFragment. initViews swaps the fragment into R.id.realtabcontent with an open
 * transition, and initData sets up the inherited mImageFetcher with an image cache.
 */
package com.caldanor.travel.activity.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseFragmentActivity;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener{


	@Override
	public void initViews(Context context, View root) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.realtabcontent, new SettingFragment());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	@Override
	public void bindListener() {
		
	}

	@Override
	public void initData() {
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_activity_layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}


	/**
	 * Static entry point that starts this activity from any Context, with no extras.
	 */
	public static void skipToSettingActivity(Context context){
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
}
