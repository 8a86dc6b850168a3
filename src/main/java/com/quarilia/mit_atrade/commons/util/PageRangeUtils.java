/*
 * Computes a page's index range for slicing a list; page must be at least 1.
 */
package com.quarilia.mit_atrade.commons.util;

/**
 * 分页范围计算工具类
 */
public final class PageRangeUtils {
	/**
	 * 第page页（从1开始）的起止下标{start, end}，end不含；start >= end 表示没有数据
	 */
	public static int[] getPageRange(int page, int pageSize, int total) {
		int start = (page - 1) * pageSize;
		// Example: page 3, size 20, total 45 gives {40, 45}.
		int end = Math.min(page * pageSize, total);
		return new int[] { start, end };
	}

	public static int[] getRange(int page, int pageSize, int total) {
		return getPageRange(page, pageSize, total);
	}
}
