/*
 * Hosts the main tabbed screen: five bottom tabs each swap a fragment into the realtabcontent
 * container, and the tapped tab's label is marked selected after all others are cleared. Fragments
 * are made on demand by class and kept in a soft-reference cache keyed by simple class name, so
 * switching back reuses an instance unless the collector has freed it. The back key is intercepted
 * for a two-press exit whose two-second window is reset by a delayed message to MainHandler, and
 * activity results are passed on to the settings fragment.
 */
package com.caldanor.travel.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseFragmentActivity;
import com.caldanor.travel.activity.hetong.HetongFragment;
import com.caldanor.travel.activity.login.SettingFragment;
import com.caldanor.travel.activity.scenic.ScenicAnalyFragment;
import com.caldanor.travel.activity.scenic.ScenicListFragment;
import com.caldanor.travel.activity.sos.SosListFragment;
import com.caldanor.travel.model.UserInfo;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MainFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView bottom_shouye_tv;
	private TextView bottom_gouwuche_tv;
	private TextView bottom_wode_tv;

	private TextView bottom_hetong_tv;
	private TextView bottom_sos_tv;

	@Override
	public int getLayoutId() {
		return R.layout.main_fragment_layout;
	}

	@Override
	public void initViews(Context mContext, View containView) {
		bottom_shouye_tv = (TextView) findViewById(R.id.bottom_shouye_tv);
		bottom_gouwuche_tv = (TextView) findViewById(R.id.bottom_gouwuche_tv);
		bottom_wode_tv = (TextView) findViewById(R.id.bottom_wode_tv);

		bottom_hetong_tv = (TextView) findViewById(R.id.bottom_hetong_tv);
		bottom_sos_tv = (TextView) findViewById(R.id.bottom_sos_tv);

		// performClick reaches onClick only after bindListener has set this activity as the
		// listener; posting it 200 ms later runs it after setup, opening the first tab on start.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.bottom_shouye_layout).performClick();
			}
		}, 200);
	}

	@Override
	public void bindListener() {
		findViewById(R.id.bottom_shouye_layout).setOnClickListener(this);
		findViewById(R.id.bottom_gouwuche_layout).setOnClickListener(this);
		findViewById(R.id.bottom_wode_layout).setOnClickListener(this);

		findViewById(R.id.bottom_hetong_layout).setOnClickListener(this);
		findViewById(R.id.bottom_sos_layout).setOnClickListener(this);
	}

	/**
	 * Soft references let cached fragments be reclaimed under memory pressure, after which
	 * getFragment creates a new instance.
	 */
	private Map<String, SoftReference<Fragment>> fragmentCache = new HashMap<>();

	@Override
	public void initData() {
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
	}

	private Fragment getFragment(Class<? extends Fragment> clz) {
		Fragment newFragment = null;
		SoftReference<Fragment> softReference = fragmentCache.get(clz
				.getSimpleName());
		if (softReference != null) {
			newFragment = softReference.get();
		}

		if (newFragment == null) {
			try {
				// newInstance needs a public no-argument constructor; if it throws, null is cached
				// and returned, and switchContent then leaves the screen unchanged.
				newFragment = clz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragmentCache.put(clz.getSimpleName(), new SoftReference<Fragment>(
					newFragment));
		}

		return newFragment;
	}

	public void switchContent(Class<? extends Fragment> clz) {
		Fragment newFragment = getFragment(clz);
		if (newFragment == null) {
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_right, R.anim.slide_out_left);
		// replace removes whatever fragment the container held; commit schedules the change rather
		// than running it at once.
		ft.replace(R.id.realtabcontent, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_shouye_layout:
			clearSelectd();
			bottom_shouye_tv.setSelected(true);
			switchContent(ScenicListFragment.class);

			break;
		case R.id.bottom_gouwuche_layout:
			UserInfo userInfo = TravelApplication.getInstance().getUserInfo();
			int role_id = userInfo.getRole_id();
			// Role 1 opens the analysis fragment, role 2 gets a no-permission toast, and any other
			// role does nothing, leaving the current tab selected.
			if (1 == role_id) {
				clearSelectd();
				bottom_gouwuche_tv.setSelected(true);
				switchContent(ScenicAnalyFragment.class);
			} else if (2 == role_id) {
				ShowUtils.showToast("您没有权限查看");
			}
			break;
		case R.id.bottom_hetong_layout:
			clearSelectd();
			bottom_hetong_tv.setSelected(true);
			switchContent(HetongFragment.class);

			break;
		case R.id.bottom_sos_layout:
			clearSelectd();
			bottom_sos_tv.setSelected(true);
			switchContent(SosListFragment.class);

			break;
		case R.id.bottom_wode_layout:
			clearSelectd();
			bottom_wode_tv.setSelected(true);
			switchContent(SettingFragment.class);
			break;

		default:
			break;
		}
	}

	private void clearSelectd() {
		bottom_shouye_tv.setSelected(false);
		bottom_gouwuche_tv.setSelected(false);
		bottom_wode_tv.setSelected(false);

		bottom_hetong_tv.setSelected(false);
		bottom_sos_tv.setSelected(false);
	}

	/**
	 * 显示MainActivity
	 * 
	 * @param context
	 */
	public static void skipToMainFragmentActivity(Context context) {
		Intent intent = new Intent(context, MainFragmentActivity.class);
		context.startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Only the key-down of back is consumed; returning true keeps the default back handling
		// from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) { // 拦截返回键
			exit();

			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Zero means no first back press is pending; otherwise it holds the time of that press in
	 * milliseconds.
	 */
	private long lastExitTime;
	private MainHandler mHandler = new MainHandler(this);

	protected void exit() {
		if (lastExitTime == 0) {
			ShowUtils.showToast("再按一次 返回系统桌面");

			// Example: presses at 0 ms and 1500 ms leave the app; once message 2100 resets this to
			// zero at 2000 ms, the next press counts as a new first press.
			lastExitTime = System.currentTimeMillis();
			// 2秒后重置 lastExitTime
			mHandler.sendEmptyMessageDelayed(2100,
					2000);
		} else {
			// A press more than 2000 ms after the first but before the reset message arrives does
			// nothing.
			if (System.currentTimeMillis() - lastExitTime <= 2000) {
				lastExitTime = 0;
				// 退出到桌面
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// Launching the home screen as a new task sends the app to the background before
				// Utils.exit is called.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);

				Utils.exit();
			}
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the cached settings fragment, or to a new instance if the cache
		// holds none.
		getFragment(SettingFragment.class).onActivityResult(requestCode, resultCode, data);
	}

	static class MainHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a delayed reset is still queued;
		 * the message is then ignored.
		 */
		private final WeakReference<MainFragmentActivity> mActivity;

		MainHandler(MainFragmentActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			MainFragmentActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case 2100:
						activity.lastExitTime = 0;
						break;
					default:
						break;
				}
			}
		}
	}

}
