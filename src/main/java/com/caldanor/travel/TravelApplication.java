/*
 * Sets up process-wide services when the process starts: cookie manager, icon cache, Volley
 * request queue, crash handler, cache directories and map support, plus a push notification
 * callback in the main process only. They are reached through a static singleton that also holds
 * the current user's id and info and a list of open activities that finish() closes together.
 * Setup stops early when the process name can't be resolved, leaving instance and these fields
 * null.
 */
package com.caldanor.travel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.CookieManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caldanor.travel.cache.AppIconCache;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.config.GlobalVariable;
import com.caldanor.travel.model.UserInfo;
import com.caldanor.travel.push.MessageReceiver;
import com.caldanor.travel.utils.QianbaoMapUtil;
import com.caldanor.travel.utils.SharedPreferencesManager;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.ZhaiCrashHandler;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description:应用全局类
 */
public class TravelApplication extends Application {

	/**
	 * Set before the process name check, so it is non-null even when the rest of setup is skipped.
	 */
	public static Context applicationContext;

	// is Login?
	public static boolean isLogin = false;

	// is Manager ?
	public static boolean isManager = false;

	/**
	 * getInstance() returns null before onCreate or when setup was skipped.
	 */
	private static TravelApplication instance = null;
	private String currUserId = "";
	private UserInfo userInfo = null;
	private AppIconCache mAppIconCache = null;
	private RequestQueue mRequestQueue = null;
	/**
	 * Null if onCreate returned early; pushActivity, removeActivity and finish then throw
	 * NullPointerException.
	 */
	private ArrayList<Activity> mActivityList;
	CookieManager manager;

	public String getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(String currUserId) {
		this.currUserId = currUserId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public CookieManager getCookieManager(){
		return manager;
	}
	public static TravelApplication getInstance() {
		return instance;
	}

	public AppIconCache getAppIconCache() {
		return mAppIconCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		applicationContext = this;
		// getAppName returns null if no running process entry matches this pid.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);

		// 未取到进程名时跳过初始化
		if (processAppName == null || processAppName.equals("")) {
			return;
		}

		manager = CookieManager.createInstance();
		instance = this;
		// Appends the app version to the shared user agent, so SyncVolley instances created
		// afterwards send the suffixed string.
		GlobalVariable.USER_AGENT+=Utils.getVersion(this); 
		mAppIconCache = new AppIconCache();
		mRequestQueue = Volley.newRequestQueue(this, null);
		mActivityList = new ArrayList<Activity>();

		// 开启异常捕获
		ZhaiCrashHandler myCrashHandler = ZhaiCrashHandler.getInstance();
		myCrashHandler.init(getApplicationContext());
		// Only the thread running onCreate gets this handler; other threads are unaffected.
		Thread.currentThread().setUncaughtExceptionHandler(myCrashHandler);

		// 创建相关的文件夹
		createAppDir();
		
		// 初始化地图
		QianbaoMapUtil.initMap(getApplicationContext());
		
		// The callback is registered only in the process whose name equals the package name.
		if (isMainProcess()) {
			//信鸽推送
			XGPushManager
					.setNotifactionCallback(new XGPushNotifactionCallback() {

						@Override
						public void handleNotify(final XGNotifaction xGNotifaction) {
							Log.i("test", "处理信鸽通知：" + xGNotifaction);
							// 获取标题、内容、自定义内容
							String title = xGNotifaction.getTitle();
							String content = xGNotifaction.getContent();
							String customContent = xGNotifaction
									.getCustomContent();
							// When this returns true the notification counts as handled and
							// doNotify is not called.
							boolean isFixed = MessageReceiver.sendOrderNotificaton(xGNotifaction);
							// 未开启推送声音时只保留默认指示灯，其余走默认的处理方式
							
							if(!isFixed){
							SharedPreferencesManager sp = new SharedPreferencesManager(applicationContext);
							// Assigning DEFAULT_LIGHTS replaces all defaults, dropping sound and
							// vibration.
							if(!sp.readIsPushSound())
							xGNotifaction.getNotifaction().defaults = Notification.DEFAULT_LIGHTS;
							xGNotifaction.doNotify();
							}
						}
					});
		}

	}
	
	/**
	 * Processes named like package:suffix share the package but fail the name match and return
	 * false.
	 */
	public boolean isMainProcess() {
	    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }

	    return false;
	}

	/**
	 * 创建应用用到的文件夹
	 */
	private void createAppDir() {
		// Any exception here is printed and ignored, so startup continues.
		try {
			// 创建缩略图缓存目录
			File file = new File(Constants.ICON_CACHE_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}

			// 创建APP缓存目录下的.nomedia文件，以便不扫描该文件
			File nomedia = new File(Constants.ICON_CACHE_DIR + "/.nomedia");
			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
			File baseDir = new File(Constants.BASE_PATH + "/.nomedia");
			if (!baseDir.exists()) {
				baseDir.delete();
				baseDir.createNewFile();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only non-null activities not already finishing are finished and removed; other entries stay
	 * in the list.
	 */
	public void finish() {
		Iterator<Activity> iterator = mActivityList.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
				iterator.remove();
			}
		}
	}

	public void pushActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * Builds the queue lazily when onCreate skipped setup.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this, null);
		}
		return mRequestQueue;
	}

	/**
	 * The process name is passed to getApplicationInfo as a package name; if that throws, the
	 * entry is skipped and the result can stay null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		Iterator iterator = processes.iterator();
		PackageManager pm = this.getPackageManager();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator
					.next());
			try {
				if (info.pid == pID) {
					CharSequence c = pm
							.getApplicationLabel(pm.getApplicationInfo(
									info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/**
	 * Cached pool: threads are created on demand and reused while idle.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();

	public ExecutorService getExecutor() {
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}

	@Override
	public void onTerminate() {
		//停止地图
		QianbaoMapUtil.stop();
		super.onTerminate();
	}

}
