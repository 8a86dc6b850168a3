/*
 * Null and empty lists both count as empty, sparing callers a null check.
 */
package com.quarilia.mit_atrade.commons.util.list;

import java.util.List;

/**
 * List工具类
 */
public final class ListUtil {
	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}
}
