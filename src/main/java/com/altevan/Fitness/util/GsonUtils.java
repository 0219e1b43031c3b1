/*
 * Turns a JSON string into an instance of the given class with a fresh Gson; malformed input
 * throws a JsonParseException subclass, which BaseUtil catches.
 */
package com.altevan.Fitness.util;

import com.google.gson.Gson;

/**
 * json解析
 */
public class GsonUtils {

	/**
	 * json转成对象
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T getBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
