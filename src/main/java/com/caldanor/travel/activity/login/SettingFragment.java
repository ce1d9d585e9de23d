/*
 * Settings screen whose clicks open sharing, password change, feedback or version checking, clear
 * cached files, or log out. Each onResume rebuilds four cache locations, sums their file sizes on
 * a background thread into fileLength, and shows the total in megabytes. Clearing, after a confirm
 * dialog, deletes the files in those same locations and resets the shown size. Logout clears the
 * saved and in-memory login state before opening the login screen and finishing the host activity.
 */
package com.caldanor.travel.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bitmapfun.ImageCache;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseFragment;
import com.caldanor.travel.activity.FeedBackActivity;
import com.caldanor.travel.activity.scenic.ScenicDataManager;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.push.PushManager;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.SharedPreferencesManager;
import com.caldanor.travel.utils.UmengShareUtils;
import com.caldanor.travel.utils.UpdateManager;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.MyPromptDialog;
import com.caldanor.travel.views.TitleBarLayout;

import java.io.File;
import java.text.DecimalFormat;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private Button logoutBtn = null;
	private View root = null;
	private TextView cache_size_tv, version_name_tv,version_tv;
	private File icon_file, audio_file;
	private File httpCacheDir, iconCacheDir;
	private LinearLayout barItem;
	private TextView txtTitle;

	private SharedPreferencesManager sharedPreferencesManager = null;

	private UpdateManager updateManager = UpdateManager.getInstance();

	/**
	 * Set only when the share item is clicked. onActivityResult forwards results to it while it is
	 * non-null, so results that arrive before any share are not forwarded.
	 */
	UmengShareUtils umengShareUtils = null;
	
	/**
	 * 功  能：处理各设置项的点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.share_erweima_img:
			umengShareUtils = new UmengShareUtils(getActivity(),"来自无锡旅游的分享","邀请您下载无锡旅游app");
			umengShareUtils.share();
			break;
		case R.id.modify_pwd_layout:
			// 修改密码
			Intent intent = new Intent(mContext, UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_cache_layout:
			clearCache();
			break;
		case R.id.message_back_layout:
			// 消息反馈
			startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.check_version_layout:
			// 版本更新
			checkVersion();
			break;
		case R.id.btn_logout:
			logout();
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (umengShareUtils != null) {
			umengShareUtils.authSSO(requestCode, resultCode, data);
		}
		LogX.getInstance().e("test", "settingfragment--onac");
  }

	/**
	 * 功  能：退出
	 */
	void logout() {
		// 退出登录(解除推送注册)
		PushManager.unRegisterPush();
		// Login state is cleared both in stored preferences and in the static TravelApplication
		// fields before the login screen starts.
		sharedPreferencesManager.writeIsLogined(false);
		TravelApplication.isLogin = false;
		TravelApplication.getInstance().setCurrUserId("");
		TravelApplication.isManager = false;
		Intent intent = new Intent(mContext, LoginActivity.class);
		// Tags the launch with from=settingfragment for the receiving activity.
		intent.putExtra("from", "settingfragment");
		startActivity(intent);
		// Finishes the host activity, so settings is no longer on the back stack under the login
		// screen.
		getActivity().finish();
	}

	@Override
	public void initViews(Context context, View root) {

		this.root = root;

		// logout writes through this instance, so logout can only work after initViews has run.
		sharedPreferencesManager = new SharedPreferencesManager(mContext);

		logoutBtn = (Button) root.findViewById(R.id.btn_logout);
		version_name_tv = (TextView) root.findViewById(R.id.version_name_tv);
		version_name_tv.setText(getString(R.string.app_name) + " "
				+ Utils.getVersion(mContext));
		cache_size_tv = (TextView) root.findViewById(R.id.cache_size_tv);
		version_tv = (TextView) root.findViewById(R.id.version_tv);

		titleBar = (TitleBarLayout) root.findViewById(R.id.top_bar_view);
		titleBar.setTitle("设置");
		
		// In manager mode the back action is hidden and no left-click listener is set; otherwise
		// the left button finishes the host activity.
		if (TravelApplication.isManager) {
			titleBar.setLeftAction(TitleBarLayout.LeftAction.GONE);
		} else {
			titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
			titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
				
				@Override
				public void onLeftClickListener(View view) {
					getActivity().finish();

				}
			});
		}

		root.findViewById(R.id.about_me_layout).setVisibility(View.GONE);
	}

	@Override
	public void bindListener() {
		logoutBtn.setOnClickListener(this);
		root.findViewById(R.id.about_me_layout).setOnClickListener(this);
		root.findViewById(R.id.clear_cache_layout).setOnClickListener(this);
		root.findViewById(R.id.message_back_layout).setOnClickListener(this);
		root.findViewById(R.id.check_version_layout).setOnClickListener(this);
		root.findViewById(R.id.modify_pwd_layout).setOnClickListener(this);
		root.findViewById(R.id.share_erweima_img).setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// Shows the static UpdateManager.isNewVersion flag as it stands when initData runs.
		if(UpdateManager.isNewVersion){
			version_tv.setText("您有新版本需要更新!");
		}else{
			version_tv.setText("您已经是最新版本了");
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting;
	}

	/**
	 * 功  能：检查版本
	 */
	private void checkVersion() {
		// The callback is registered before the check starts. Whatever isNeedUpdate is, it only
		// hides the waiting dialog.
		updateManager.setCheckVersionCallback(new UpdateManager.CheckVersionCallback() {
			
			@Override
			public void callback(boolean isNeedUpdate) {
				hideWaitingDialog();
			}
		});
		updateManager.checkVersion(true);
		showWaitingDialog();
	}

	/**
	 * 功  能：确认后清除本地缓存
	 */
	private void clearCache() {
		MyPromptDialog dialog = new MyPromptDialog(getActivity());
		dialog.setButtonVisiableModel(MyPromptDialog.BOTH_BUTTON_VISIABLE);
		dialog.setTitle("提示");
		dialog.setMsg("确定要清空本地缓存图片？");
		dialog.setClickListener(new MyPromptDialog.ClickListener() {

			@Override
			public void confirmButtonClick(View v) {
				// ScenicDataManager.clear runs on the UI thread at confirm time, before the file
				// deletion starts.
				ScenicDataManager.clear();
				new AsyncTask<Void, Void, Void>() {

					protected void onPreExecute() {
						showWaitingDialog();
						super.onPreExecute();
					};

					protected void onPostExecute(Void result) {
						// Shows zero directly rather than measuring the directories again.
						cache_size_tv.setText("0.00M");
						hideWaitingDialog();
					};

					@Override
					protected Void doInBackground(Void... params) {
						// These File fields are set in onResume, so this relies on onResume having
						// already run.
						if (icon_file.exists()) {
							deleteFile(icon_file);
						}

						if (audio_file.exists()) {
							deleteFile(audio_file);
						}

						if (httpCacheDir.exists()) {
							deleteFile(httpCacheDir);
						}
						if(iconCacheDir.exists()){
							deleteFile(iconCacheDir);
						}
						// The fetcher's own cache is cleared after the directories are emptied.
						mImageFetcher.clearCache();
						return null;
					}
				}.execute();

			}

			@Override
			public void cancelButtonClick(View v) {

			}

			@Override
			public void backKeyClick(DialogInterface dialog) {

			}
		});
		dialog.showDialog();
	}

	/**
	 * 功  能：递归删除文件夹中的文件
	 * @param file
	 */
	private void deleteFile(File file) {
		// Deletes regular files and recurses into directories; the directories themselves are
		// kept, so the folder tree remains. A null argument does nothing.
		if (file != null) {
			if (file.exists()) { // 判断文件是否存在
				if (file.isFile()) { // 判断是否是文件
					file.delete(); // 删除文件
				} else if (file.isDirectory()) { // 否则如果它是一个目录
					File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
					for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
						deleteFile(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
			} else {
				// A missing path is only logged.
				LogX.getInstance().e("test", "所删除的文件不存在！" + '\n');
			}
		}
	}

	@Override
	public void onResume() {
		// 显示缓存大小
		fileLength = 0;
		icon_file = new File(Constants.ICON_THUMB_DIR);
		audio_file = new File(Constants.AUDIO_CACHE_DIR);
		httpCacheDir = ImageCache.getDiskCacheDir(mContext, "http");
		iconCacheDir = ImageCache.getDiskCacheDir(mContext, "icon");
		// Sizes are summed off the UI thread, and only onPostExecute touches cache_size_tv.
		new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			protected void onPostExecute(Void result) {
				cache_size_tv.setText(getFileSpace(fileLength));
			};

			@Override
			protected Void doInBackground(Void... params) {
				if (icon_file.exists()) {
					listFileSize(icon_file);
				}

				if (audio_file.exists()) {
					listFileSize(audio_file);
				}

				if (httpCacheDir.exists()) {
					listFileSize(httpCacheDir);
				}

				if (iconCacheDir.exists()) {
					listFileSize(iconCacheDir);
				}
					return null;
			}
		}.execute();

		super.onResume();
	}

	/**
	 * Byte total written by listFileSize on the background thread and read by onResume's
	 * onPostExecute.
	 */
	private long fileLength = 0;

	/**
	 * 功  能：计算缓存大小
	 * @param file
	 */
	private void listFileSize(File file) {
		// Adds each regular file's length to fileLength; a directory contributes only the sizes of
		// the files beneath it, at any depth. For example, a folder holding files of 300 and 700
		// bytes adds 1000.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				fileLength += file.length();
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					listFileSize(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
		}

	}

	/**
	 * 功  能：将缓存字节数格式化为以M为单位的文本
	 * @param fileLeght
	 * @return
	 */
	public String getFileSpace(long fileLeght) {
		// Divides by 1,000,000, so megabytes here are decimal. For example, 2,345,678 bytes gives
		// 2.345678, which is formatted with two decimals as "2.35M", and 0 gives "0.00M".
		double space = (double) fileLeght / 1000000;
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		String d = df.format(space);// 返回的是String类型的
		return d + "M";
	}

}
