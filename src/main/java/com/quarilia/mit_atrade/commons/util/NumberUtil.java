/*
 * Static calls through NumberUtil.DecimalParser run the inherited number.DecimalParser methods
 * unchanged.
 */
package com.quarilia.mit_atrade.commons.util;

/**
 * 数值工具类的容器，DecimalParser即number.DecimalParser
 */
public final class NumberUtil {
	public static class DecimalParser extends com.quarilia.mit_atrade.commons.util.number.DecimalParser {
	}
}
