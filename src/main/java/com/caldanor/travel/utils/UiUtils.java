/*
 * Fills a weather header view from a JSON string. The first entry of data.forecast supplies the
 * temperature range and the condition text, data.aqi picks an air quality label, and the condition
 * text picks an icon. A missing data object or an empty forecast leaves the views untouched, and
 * malformed JSON is only printed.
 */
package com.caldanor.travel.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.travel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiUtils {
	
	public static void handTianqi( View headView , String content , Context mContext){
		TextView temperature_txt = (TextView) headView
				.findViewById(R.id.temperature_txt);
		TextView temperature_miaoshu_txt = (TextView) headView
				.findViewById(R.id.temperature_miaoshu_txt);
		TextView air_quality_txt = (TextView) headView
				.findViewById(R.id.air_quality_txt);
		ImageView temperature_img = (ImageView) headView
				.findViewById(R.id.temperature_img);
		try {
			JSONObject contentObject = new JSONObject(content);
			if (contentObject.optJSONObject("data") == null) {
				return;
			}
			JSONArray jsonArray = contentObject.optJSONObject("data").optJSONArray("forecast");
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject object = jsonArray.optJSONObject(0);
				String type = object.optString("type");
				// The "高温 " and "低温 " prefixes are stripped so that only the values fill
				// temperature_show_str, low first and then high.
				String high = object.optString("high").replace("高温 ", "");
				String low = object.optString("low").replace("低温 ", "");
				// optInt yields 0 when aqi is missing or not a number.
				int aqi = contentObject.optJSONObject("data").optInt("aqi");
				temperature_txt.setText(mContext.getString(R.string.temperature_show_str, low, high));
				temperature_miaoshu_txt.setText(type);
				String aqiStr;
				// Each band includes its upper bound. For example, aqi 120 falls in the third
				// band, and anything above 300 gets the last label.
				if (aqi > 0 && aqi <= 50) {
					aqiStr = "空气优";
				} else if (aqi > 50 && aqi <= 100) {
					aqiStr = "空气良";
				} else if (aqi > 100 && aqi <= 150) {
					aqiStr = "轻度污染";
				} else if (aqi > 150 && aqi <= 200) {
					aqiStr = "中度污染";
				} else if (aqi > 200 && aqi <= 300) {
					aqiStr = "重度污染";
				} else {
					aqiStr = "严重污染";
				}
				// A zero or negative aqi clears the label, replacing the one the else branch
				// picked.
				if (aqi <= 0) {
					aqiStr = "";
				}
				air_quality_txt.setText(aqiStr);
				// The first matching keyword wins, and 大雨 is checked before 小雨; a type that
				// matches none keeps whatever image the view already had.
				if( type.contains("晴")){
					temperature_img.setImageResource(R.drawable.qing);
				}else  if( type.contains("大雨")){
					temperature_img.setImageResource(R.drawable.dayu);
				}else  if( type.contains("小雨")){
					temperature_img.setImageResource(R.drawable.xiaoyu);
				}else  if( type.contains("云")){
					temperature_img.setImageResource(R.drawable.duoyun);
				}else  if( type.contains("雪")){
					temperature_img.setImageResource(R.drawable.xue);
				}else  if( type.contains("电")){
					temperature_img.setImageResource(R.drawable.leidian);
				}else  if( type.contains("阴")){
					temperature_img.setImageResource(R.drawable.yintian);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
