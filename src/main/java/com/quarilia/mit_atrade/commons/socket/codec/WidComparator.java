/*
 * Orders maps holding a String WID by plain text comparison, so "10" sorts before "9".
 */
package com.quarilia.mit_atrade.commons.socket.codec;

import java.util.Comparator;
import java.util.Map;

/**
 * 按品种ID（WID）排序品种信息
 */
@SuppressWarnings("rawtypes")
public class WidComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((String) ((Map) lhs).get("WID")).compareTo((String) ((Map) rhs).get("WID"));
	}
}
