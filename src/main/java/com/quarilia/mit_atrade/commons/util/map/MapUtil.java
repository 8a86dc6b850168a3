/*
 * Null-safe Map checks; a null map is empty and has no keys or values.
 */
package com.quarilia.mit_atrade.commons.util.map;

import java.util.Map;

/**
 * Map工具类
 */
public final class MapUtil {
	public static boolean isEmpty(Map map) {
		return map == null || map.isEmpty();
	}

	public static boolean hasKey(Map map, String key) {
		return map != null && map.containsKey(key);
	}

	public static boolean containsKey(Map map, String key) {
		return hasKey(map, key);
	}

	/**
	 * 键存在且值非空
	 */
	public static boolean hasValue(Map map, String key) {
		// A key mapped to null passes hasKey but fails hasValue; a value of 0 passes.
		return map != null && map.get(key) != null && !"".equals(map.get(key).toString());
	}
}
