/*
 * Keeps a stored list of start-page images, each with a display window. getAdPicturesFromServer
 * replaces the stored list with the server's, and getAdPictureUrl later reads that list to pick
 * the image whose window holds the current time.
 */
package com.caldanor.travel.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.StartPagePicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.sharedPreference.StartPagePicShareedpreference;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 启动页广告图片：从服务端更新图片列表，按时间段取当前要显示的图片
 */
public class AdPictureManager {

	/**
	 * 查询广告图片并保存（同时预先下载图片），失败时不提示
	 */
	public static void getAdPicturesFromServer(final BaseActivity activity) {
		activity.getDataFromServer(Request.Method.POST, ServerUrl.URL_STARTPAGEPIC, null, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request, QBStringDataModel response) {
						try {
							JSONObject jsonObjectRoot = new JSONObject(response.getData());
							JSONArray jsonArray = jsonObjectRoot.optJSONArray("result");
							// Only returnCode 0 together with a result array is accepted; a
							// missing code defaults to -1 and is rejected, which keeps the old
							// list.
							if (jsonObjectRoot.optInt("returnCode", -1) != 0 || jsonArray == null) {
								return;
							}
							ArrayList<StartPagePicItem> items = new ArrayList<StartPagePicItem>();
							for (int i = 0; i < jsonArray.length(); i++) {
								items.add((StartPagePicItem) JsonUtil.parseJsonToBean(
										jsonArray.optJSONObject(i), StartPagePicItem.class));
							}
							// Parsing finishes before the clear, so a failure while parsing keeps
							// the old list; an empty result array leaves nothing stored.
							StartPagePicShareedpreference.clearData(activity);
							StartPagePicShareedpreference.saveStartPagePics(activity, items);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network failures leave the stored list as it was and show nothing.
					@Override
					public void onErrorResponse(Request<?> request, VolleyError error) {
					}
				});
	}

	/**
	 * 当前时间所在时间段的图片地址（相对 ServerUrl.PIC_URL），没有时为空串
	 */
	public static String getAdPictureUrl(Context context) {
		long now = System.currentTimeMillis();
		for (StartPagePicItem item : StartPagePicShareedpreference.getStartPagePics(context)) {
			// Both ends are inclusive and the first match in stored order wins; with windows 1000
			// to 2000 and 1500 to 3000 and now at 1500, the first item's picture is returned.
			if (item.getStartTime() <= now && now <= item.getEndTime()) {
				return item.getPicUrl();
			}
		}
		return "";
	}
}
