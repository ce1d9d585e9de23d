/*
 * Opens a private SharedPreferences file by name and writes a map of values into it in one commit,
 * choosing putInt, putLong or putString by each value's runtime type.
 */
package com.caldanor.travel.utils.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 按文件名读写共享参数
 */
public class SharedPreferencesUtil {

	public static SharedPreferences getSharedPreferences(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存 values 中的各项（不清除文件中的其他项），按值的类型选择保存方式
	 */
	public static void save(Context context, String fileName, Map<String, ?> values) {
		SharedPreferences.Editor editor = getSharedPreferences(context, fileName).edit();
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else {
				// Any other type, e.g. a Boolean or a Double, is stored as its toString text and
				// must be read back with getString; a null value removes the key.
				editor.putString(key, value == null ? null : value.toString());
			}
		}
		// commit writes synchronously on the calling thread, and all entries of one call are saved
		// together.
		editor.commit();
	}
}
