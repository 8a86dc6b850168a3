/*
 * Double arithmetic routed through BigDecimal.valueOf, which starts from each double's
 * Double.toString text, so add(0.1, 0.2) returns 0.3.
 */
package com.quarilia.mit_atrade.commons.util.number;

import java.math.BigDecimal;

/**
 * 十进制精确运算工具类
 */
public class DecimalMath {
	private static final int DIVIDE_SCALE = 10;

	public static double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	public static long add(long a, long b) {
		return a + b;
	}

	public static double subtract(double a, double b) {
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double multiply(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	/**
	 * 除数为0时结果为0
	 */
	public static double divide(double a, double b) {
		if (b == 0D) {
			return 0D;
		}
		// Ten decimal places, rounded half up: divide(1, 3) gives 0.3333333333.
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 比率转百分数（乘100，两位小数，不带"%"）
	 */
	public static String percent(double rate) {
		// Example: 0.12345 gives "12.35"; 0.5 gives "50.00".
		return BigDecimal.valueOf(rate).multiply(BigDecimal.valueOf(100)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String toPercent(double rate) {
		return percent(rate);
	}
}
