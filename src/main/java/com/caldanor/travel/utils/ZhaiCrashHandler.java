/*
 * Singleton uncaught-exception handler that writes a crash log (time, app version, device, stack
 * trace) and then passes the exception to the handler that was the default when init ran. init
 * must run before this object is installed as the default handler; otherwise it records itself as
 * the previous handler and calls itself again.
 */
package com.caldanor.travel.utils;

import android.content.Context;
import android.os.Build;

import com.caldanor.travel.config.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理：把崩溃信息写入 Constants.BASE_PATH 下的文件，再交给原来的处理器
 */
public class ZhaiCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final ZhaiCrashHandler instance = new ZhaiCrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private ZhaiCrashHandler() {
	}

	public static ZhaiCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no previous handler, the thread group's own handling takes over.
			thread.getThreadGroup().uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		// Timestamp to the second; two crashes in the same second write to the same file name, and
		// the later one replaces the earlier.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		PrintWriter writer = null;
		try {
			File dir = new File(Constants.BASE_PATH);
			// The result is ignored; if the directory cannot be created, the FileWriter fails and
			// the catch below only logs it.
			dir.mkdirs();
			writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
			writer.println("time: " + time);
			writer.println("version: " + Utils.getVersion(mContext));
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
		} catch (Exception e) {
			// Every failure is caught here, so the exception still reaches the previous handler.
			LogX.getInstance().e("crash", "崩溃信息保存失败：" + e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
