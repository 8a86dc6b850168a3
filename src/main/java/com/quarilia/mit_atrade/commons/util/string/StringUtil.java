/*
 * Null-safe checks; isBlank, unlike isEmpty, also counts whitespace-only text as empty.
 */
package com.quarilia.mit_atrade.commons.util.string;

/**
 * 字符串工具类
 */
public final class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
