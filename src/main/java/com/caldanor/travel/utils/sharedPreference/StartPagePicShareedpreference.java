/*
 * Persists a list of start-page picture entries in the start_page_pic preferences file as
 * index-suffixed keys plus a count, and rebuilds the list from them. saveStartPagePics writes each
 * item's start time, end time and URL under keys such as startTime0, endTime0 and picUrl0, then
 * writes the count. getStartPagePics reads the count and loops over the same indices. While
 * saving, it also deletes small cached image files and asks the activity's image fetcher to load
 * each picture. clearData removes every key, the count included.
 */
package com.caldanor.travel.utils.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.model.StartPagePicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *<p>Title: StartPagePicShareedpreference<／p>
 */
public class StartPagePicShareedpreference {
	// 定义文件名
	public static String fileName = "start_page_pic";
	public static String KEYNAME_STARTTIME = "startTime";
	public static String KEYNAME_ENDTIME = "endTime";
	public static String KEYNAME_PICURL = "picUrl";
	public static String KEYNAME_COUNT = "count";
    public static void saveStartPagePics(BaseActivity context, ArrayList<StartPagePicItem> startPagePics){
    	int length = startPagePics.size();
    	ImageFetcher mImageFetcher = context.getImageFetcher();
    	for (int i=0; i<length; i++){
    		StartPagePicItem  startPagePicItem = startPagePics.get(i);
    		// Errors while building the cache path or checking the file are swallowed, so one bad
    		// entry is still saved and loaded below.
    		try {
    			String filename = FileUtil.convertUrlToFileName(startPagePicItem.getPicUrl(), ".jpg");
    			String filePath = Constants.ICON_CACHE_DIR + "/" +filename;
    			File file = new File(filePath);
    			// 删除不完整（过小）的缓存图片
    		    if (file != null && file.exists() && file.length()<100*1024){
    		    	file.delete();
    		    }
    		} catch (Exception e) {
    			
    		}
			saveStartPagePic(context, startPagePicItem, i);
			// This ImageView is never attached to a layout; it only serves as the load target, so
			// the fetcher receives the full URL, which is the server prefix plus picUrl.
			ImageView imageView = new ImageView(context);
			mImageFetcher.loadImage(new StringBuilder().append(ServerUrl.PIC_URL)
					.append(startPagePicItem.getPicUrl()).toString(), 
					imageView, null);
    	}
		// The count is written after all entries, and readers trust it: keys left from a longer
		// earlier list, such as picUrl5 after saving three items, are never read.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put(KEYNAME_COUNT, length);
		SharedPreferencesUtil.save(context, fileName, map);
    }
	private static void saveStartPagePic(Context context, final StartPagePicItem startPagePicItem, int position){
		// A null item writes no keys, yet its index still counts, so reading it back yields an
		// item with zero times and an empty URL.
		if(startPagePicItem != null){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEYNAME_STARTTIME+position, startPagePicItem.getStartTime());
			map.put(KEYNAME_ENDTIME+position, startPagePicItem.getEndTime());
			map.put(KEYNAME_PICURL+position, startPagePicItem.getPicUrl());
			SharedPreferencesUtil.save(context, fileName, map);
		}
	}
	public static ArrayList<StartPagePicItem> getStartPagePics(Context context){
		ArrayList<StartPagePicItem> startPagePics = new ArrayList<StartPagePicItem>();
		SharedPreferences sharedPreferences = SharedPreferencesUtil.getSharedPreferences(context, fileName);
		// A missing count gives 0, and so an empty list.
		int count = sharedPreferences.getInt(KEYNAME_COUNT, 0);
		for (int i=0; i<count; i++){
			startPagePics.add(getStartPagePic(context, i));
		}
		return startPagePics;
	}
	private static StartPagePicItem getStartPagePic(Context context, int i){
		StartPagePicItem startPagePicItem = new StartPagePicItem();
		SharedPreferences sharedPreferences = SharedPreferencesUtil.getSharedPreferences(context, fileName);
		startPagePicItem.setEndTime(sharedPreferences.getLong(KEYNAME_ENDTIME+i, 0));
		startPagePicItem.setStartTime(sharedPreferences.getLong(KEYNAME_STARTTIME+i, 0));
		startPagePicItem.setPicUrl(sharedPreferences.getString(KEYNAME_PICURL+i, ""));
		return startPagePicItem;
	}
	public static void clearData(Context context){
		SharedPreferences sharedPreferences = SharedPreferencesUtil.getSharedPreferences(context, fileName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear().commit();
	}
}
