package com.sybeno.superidol.utils;

/**
 * 字符串工具
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** null、空串或 json 里的 "null" 都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}
}
