/*
 * Shared static helpers used across the app: date strings, app version, Volley error toasts,
 * EditText cursor styling, keyword colouring, network checks, dp-to-pixel conversion, version
 * comparison, lenient number parsing, APK install, process exit, MD5 hex digests, chart axis
 * rounding, character checks and push unregistration. Nearly all methods are stateless; the only
 * shared state is the cached screen density used by both dpToPixel overloads.
 */
package com.caldanor.travel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.android.bitmapfun.AndroidSDKVersionUtils;
import com.android.bitmapfun.ImageCache;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

@SuppressLint("SimpleDateFormat")
public class Utils {
	/**
	 * Includes milliseconds and the zone offset, so the result looks like "2024-01-31
	 * 14:05:09.123+0800"; a new formatter per call avoids sharing a non-thread-safe
	 * SimpleDateFormat.
	 */
	public static String getCurrrentDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		return sDateFormat.format(System.currentTimeMillis());
	}
	
	public static String getTodayDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sDateFormat.format(System.currentTimeMillis());
	}
	
	/**
	 * Keeps the current year and month and only forces the day to 1.
	 */
	public static String getFirstDayofMonth() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();//获取当前日期 
		cal.set(Calendar.DAY_OF_MONTH,1);//设置为1号,当前日期既为本月第一天 
		return sDateFormat.format(cal.getTime());
	}
	
	
	/**
	 * Falls back to "0" when the package lookup throws; if lookup succeeds the manifest
	 * versionName is returned as is.
	 */
	public static String getVersion(Context inContext) {
		String version = "0";
		try {
			PackageManager manager = inContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(inContext.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns a fresh, empty table on each call, so callers may add entries without affecting one
	 * another.
	 */
	public static Hashtable<String, String> getHeader(){
		Hashtable<String, String> header = new Hashtable<String, String>();
		return header;
	}
	
	/**
	 * Connectivity failures get the no-network message; every other Volley error gets the generic
	 * connection message.
	 */
	public static void showError(Context context, VolleyError error){
		if (error instanceof NetworkError || error instanceof NoConnectionError) {
			ShowUtils.showToast(context, context.getString(R.string.no_active_network));
		}else {
			ShowUtils.showToast(context, context.getString(R.string.connect_default_error));
		}
	}

	/**
	 * Sets the private cursor drawable field declared on EditText's superclass by reflection; it
	 * runs only when hasHoneycombMR1 reports true, and a missing or inaccessible field is logged
	 * and ignored, leaving the default cursor.
	 */
	public static void setEditCursor(EditText edittext, int drawableId) {
		if (AndroidSDKVersionUtils.hasHoneycombMR1()) {
			try {
				Field textcursorDrawable;
				textcursorDrawable = EditText.class.getSuperclass().getDeclaredField("mCursorDrawableRes");
				if (textcursorDrawable != null) {
					textcursorDrawable.setAccessible(true);
					textcursorDrawable.setInt(edittext, drawableId);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats the string resource with keyword as its argument, then colours the first occurrence
	 * of keyword; an empty keyword or one not found leaves the text unstyled, and color must be a
	 * string Color.parseColor accepts.
	 */
	public static SpannableString changTextColor(int contentStrId, String keyword, String color,
			Context context) {
		SpannableString ss = new SpannableString(context.getString(contentStrId, keyword));
		if (!TextUtils.isEmpty(ss) && !TextUtils.isEmpty(keyword)) {
			int start = ss.toString().indexOf(keyword);
			if (start >= 0) {
				int end = start + keyword.length();
				ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
	
	/**
	 * A null context or no active network yields false.
	 */
	public static boolean isNetValid(Context mContext)
	{
		boolean isNetWorkConntected=false;
		if(mContext!=null){
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info!=null){
				isNetWorkConntected = info.isConnected();
			}
		}
		return isNetWorkConntected;
	}
	
	/**
	 * Negative means not yet read; filled once from the first caller's display and reused
	 * afterwards.
	 */
	private static float sPixelDensity = -1;
	
	/**
	 * Rounds by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int dpToPixel(Context context, int dp){
		return (int) (Utils.dpToPixel(context, (float)dp) + 0.5f);
	}

	/**
	 * Synchronized so the density is read once; the first call needs an Activity context because
	 * of the cast.
	 */
	public static synchronized float dpToPixel(Context context, float dp){
		if(sPixelDensity < 0){
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			sPixelDensity = metrics.density;
		}
		return (dp * sPixelDensity);
	}

	/**
	 * 判斷newVersion 是否比 oldversion  是NewVersion高
	 * @param newVersion
	 * @param oldVersion
	 * @return true 更新 ,false  不需要更新
	 */
	public static boolean isNeedupdate(final String newVersion,
                                       final String oldVersion) {
		// Empty input on either side means no update.
		if(TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion))
		{return false;}
		String[] newVersionArr = newVersion.split("\\.");
		String[] oldVersionArr =oldVersion.split("\\.");
		if(newVersionArr == null || newVersionArr.length ==0 ||oldVersionArr ==null ||oldVersionArr.length ==0){
			return false;
		}
		// Compares dot-separated parts as integers from left to right: "1.10" vs "1.9" gives true
		// at 10 > 9, "1.2.3" vs "1.2" gives true because the new one has an extra part, and "1.2"
		// vs "1.2.0" ends the loop and gives false. Non-numeric parts count as 0.
		for (int i = 0; i < newVersionArr.length; i++) {
			String newSubVersion = newVersionArr[i];
			if(i >= oldVersionArr.length)  // newVersion  的.越多
			{return true;}
			String oldSubVersion =oldVersionArr[i];
			int newCheckVerInt = parseStringToInt(newSubVersion);
			int oldCheckVerInt = parseStringToInt(oldSubVersion);
			if (newCheckVerInt < oldCheckVerInt) {
				return false;
			}else if (newCheckVerInt > oldCheckVerInt) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 解析整数字符串
	 * @param valueStr
	 * @return 解析成功返回 解析值 否则返回 0 
	 */
	public static int parseStringToInt(String valueStr) {
		int value = 0;
		try {
			if (valueStr != null && !"".equals(valueStr)) {
				value = Integer.parseInt(valueStr);
			}
		} catch (NumberFormatException e) {
			value = 0;
		}
		return value;
	}

	/**
	 * Same lenient rules as the int version: null, empty, or unparsable text yields 0.
	 */
	public static float parseStringToFloat(String valueStr) {
		float value = 0;
		try {
			if (valueStr != null && !"".equals(valueStr)) {
				value = Float.parseFloat(valueStr);
			}
		} catch (NumberFormatException e) {
			value = 0;
		}
		return value;
	}

	public static double parseStringToDouble(String valueStr) {
		double value = 0;
		try {
			if (valueStr != null && !"".equals(valueStr)) {
				value = Double.parseDouble(valueStr);
			}
		} catch (NumberFormatException e) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * 安装应用
	 * @param mContext
	 * @param fileName
	 */
	public static void installApk(Context mContext, String fileName) {
		File file = new File(fileName);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}
	/**
	 * Closes the shared image cache and finishes the application before killing the current
	 * process.
	 */
	public static void exit(){
		TravelApplication app = TravelApplication.getInstance();
		ImageCache.getInstance(app.getApplicationContext() , null).close();
		app.finish();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Turns each signed byte into 0 to 255 and pads values below 16 with a leading "0", so the
	 * result is always 32 lowercase hex characters; the input is encoded with the platform default
	 * charset.
	 */
	public static String Md5(String str){
		MessageDigest md=null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(str.getBytes());
		byte b[] = md.digest();
		int i;
		StringBuffer buf = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++) {
			i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}

	/**
	 * Rounds a maximum up to a ceiling: below 100 it snaps to 10, 20, 50 or 100; below 1000 to the
	 * next hundred (250 gives "300", 100 gives "200"); below 10000 to the next thousand (1000
	 * gives "2000", 9999 gives "10000"); anything larger is capped at "10000".
	 */
	public static String handleMaxValue(int maxValue) {
		String returnValue = "";
		if (maxValue < 10) {
			returnValue = "10";
		} else if (maxValue < 20) {
			returnValue = "20";
		} else if (maxValue < 50) {
			returnValue = "50";
		} else if (maxValue < 100) {
			returnValue = "100";
		} else if (maxValue < 1000) {
			returnValue = ((maxValue / 100) + 1) + "00";
		} else if (maxValue < 10000) {
			returnValue = ((maxValue / 1000) + 1) + "000";
		} else {
			returnValue = "10000";
		}
		return returnValue;
	}

	/**
	 * Counts only ASCII a to z and A to Z, so accented or non-Latin letters return false.
	 */
	public static boolean isHasLetter(String string){
		boolean bflag = false;
		int nLen = string.length();
		for(int i = 0; i < nLen; i++)
		{
			int num = string.charAt(i);
			if(((num >= 'a') && (num <= 'z')) || ((num >= 'A') && (num <= 'Z')))
			{
				bflag = true;
				break;
			}
		}
		return bflag;
	}

	/**
	 * Character.isDigit also accepts non-ASCII digits such as full-width ones.
	 */
	public static boolean isHasDigit(String s){
		boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
		for(int i=0;i<s.length();i++){   //循环遍历字符串
			if(Character.isDigit(s.charAt(i))){     //用char包装类中的判断数字的方法判断每一个字符
				isDigit = true;
				break; //如果包含数字，则将isDigit的值设为true
			}
		}
		return isDigit;
	}

	/**
	 * Registers with the account "*" first and then unregisters the device from XG push for the
	 * application.
	 */
	public static void unRegisterPush(){
		XGPushManager.registerPush(TravelApplication.getInstance(), "*");
		XGPushManager.unregisterPush(TravelApplication.getInstance());
	}

	/**
	 * Returns the device brand and logs it at error level under the tag "test".
	 */
	public static String getPhoneType(){
		String phoneType = Build.BRAND;
		LogX.getInstance().e("test", phoneType);
		return phoneType;
	}

}
