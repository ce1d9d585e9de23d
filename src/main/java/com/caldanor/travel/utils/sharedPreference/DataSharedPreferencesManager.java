/*
 * Stores one string under a fixed key in the private data preferences file and reads it back; a
 * read before any write returns an empty string.
 */
package com.caldanor.travel.utils.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

public class DataSharedPreferencesManager {
	private static final String PROP= "data";//保存数据的标签
	private SharedPreferences sharedPreferences;
	private static final String REQUEST_NAME="data_scenic4";//保存数据的key键
	public DataSharedPreferencesManager(Context context){
		sharedPreferences  = context.getSharedPreferences(PROP, Context.MODE_PRIVATE);
	}
	/**
	 * 保存数据字符串
	 * @param string 要保存的字符串
	 */
	public void writeREQUEST_NAME(String string) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(REQUEST_NAME, string);
        // commit() writes synchronously, so the value is stored by the time the method returns.
        editor.commit();
	}
	/**
	 * 读取保存的数据字符串
	 * @return 保存的字符串，没有时为空串
	 */
	public String readREQUEST_NAME() {
		return sharedPreferences.getString(REQUEST_NAME,"");
	}
}
