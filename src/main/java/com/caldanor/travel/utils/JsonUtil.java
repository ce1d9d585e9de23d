/*
 * Fills a new instance of a class from a JSONObject by reflection, matching each field declared by
 * that class to the JSON key of the same name.
 */
package com.caldanor.travel.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtil {

	/**
	 * 按字段名把 json 中的值填入新建的 clazz 对象。数字与文本之间自动转换，
	 * 缺少的键或转换不了的值保留字段的默认值。
	 */
	public static Object parseJsonToBean(JSONObject json, Class<?> clazz) throws Exception {
		// newInstance needs an accessible no-argument constructor; a null json still returns this
		// default-valued bean.
		Object bean = clazz.newInstance();
		if (json == null) {
			return bean;
		}
		for (Field field : clazz.getDeclaredFields()) {
			String name = field.getName();
			// Only fields declared by clazz itself are seen, not inherited ones; fields of types
			// other than String, int and long are never set.
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
					|| !json.has(name) || json.isNull(name)) {
				continue;
			}
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(bean, json.optString(name));
			} else if (type == int.class) {
				// The field's current value is the fallback, so text such as "abc" leaves an int
				// field unchanged while "12" becomes 12.
				field.set(bean, json.optInt(name, field.getInt(bean)));
			} else if (type == long.class) {
				field.set(bean, json.optLong(name, field.getLong(bean)));
			}
		}
		return bean;
	}
}
