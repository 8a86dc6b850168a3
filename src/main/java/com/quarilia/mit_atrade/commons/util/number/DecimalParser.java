/*
 * Parses strings with BigDecimal after trimming and formats them for display; every parse and
 * format method goes through toBig, so a given text counts as numeric or not the same way for all
 * of them. The one-line methods delegate to parseDouble, format or formatPrice.
 */
package com.quarilia.mit_atrade.commons.util.number;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数值解析与格式化工具类。不能解析的值按0处理（parseNumber返回null），格式化结果为"--"。
 */
public class DecimalParser {
	private static final String EMPTY_VALUE = "--";

	/**
	 * 解析为BigDecimal，不能解析时返回null
	 */
	private static BigDecimal toBig(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Exponent forms like "1e3" parse, while grouped text like "1,000" and empty strings
			// fail.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static boolean isNumeric(String value) {
		return toBig(value) != null;
	}

	public static boolean isNumber(String value) {
		return isNumeric(value);
	}

	/**
	 * 有效价格：大于0的数字
	 */
	public static boolean isValidPrice(String value) {
		BigDecimal bd = toBig(value);
		// "0", negatives and unparseable text are not valid prices.
		return bd != null && bd.signum() > 0;
	}

	/**
	 * 解析数字，保留小数部分
	 */
	public static Double parse(String value) {
		return Double.valueOf(parseDouble(value));
	}

	public static double parseDouble(String value) {
		BigDecimal bd = toBig(value);
		// Unparseable or null text becomes 0, indistinguishable from a real zero; use parseNumber
		// to tell them apart.
		return bd == null ? 0D : bd.doubleValue();
	}

	public static double parseDecimal(String value) {
		return parseDouble(value);
	}

	public static double toDecimal(String value) {
		return parseDouble(value);
	}

	public static Double toDouble(String value) {
		return Double.valueOf(parseDouble(value));
	}

	/**
	 * 解析为长整数，小数部分舍去（"123.0"为123）
	 */
	public static long parseLong(String value) {
		BigDecimal bd = toBig(value);
		// longValue truncates toward zero: "123.9" gives 123 and "-1.5" gives -1.
		return bd == null ? 0L : bd.longValue();
	}

	/**
	 * 解析数字，不能解析时返回null
	 */
	public static Double parseNumber(String value) {
		BigDecimal bd = toBig(value);
		return bd == null ? null : Double.valueOf(bd.doubleValue());
	}

	/**
	 * 页数等计数值至少为1
	 */
	public static int normalize(int value) {
		// Example: 0 and -5 become 1.
		return value < 1 ? 1 : value;
	}

	/**
	 * 按固定小数位数四舍五入
	 */
	public static String format(String value, int scale) {
		BigDecimal bd = toBig(value);
		// Example: format("2.345", 2) gives "2.35".
		return bd == null ? EMPTY_VALUE : bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String format(String value, int scale, boolean fixed) {
		return format(value, scale);
	}

	public static String formatDigits(String value, int scale) {
		return format(value, scale);
	}

	public static String formatScale(String value, int scale, boolean fixed) {
		return format(value, scale);
	}

	/**
	 * 金额：固定小数位数，带千位分隔符
	 */
	public static String formatAmount(String value, int scale) {
		BigDecimal bd = toBig(value);
		if (bd == null) {
			return EMPTY_VALUE;
		}
		// DecimalFormat uses the default locale's symbols, so separators vary by device locale;
		// "1234567.891" with scale 2 gives 1,234,567.89 in an English locale.
		DecimalFormat df = new DecimalFormat("#,##0");
		df.setMinimumFractionDigits(scale);
		df.setMaximumFractionDigits(scale);
		return df.format(bd.setScale(scale, BigDecimal.ROUND_HALF_UP));
	}

	/**
	 * 价格、数值：至少保留指定小数位数，值本身更多的小数位照原样保留
	 */
	public static String formatPrice(String value, int minScale) {
		BigDecimal bd = toBig(value);
		if (bd == null) {
			return EMPTY_VALUE;
		}
		// Scale only grows here, so setScale needs no rounding mode: "3.1" gives "3.10", "3.14159"
		// stays.
		return (bd.scale() < minScale ? bd.setScale(minScale) : bd).toPlainString();
	}

	public static String formatPriceFixed(String value, int minScale, boolean fixed) {
		return formatPrice(value, minScale);
	}

	public static String formatValue(String value, int minScale) {
		return formatPrice(value, minScale);
	}

	public static String formatValue(String value, int minScale, boolean fixed) {
		return formatPrice(value, minScale);
	}

	public static String formatNumber(String value, int minScale) {
		return formatPrice(value, minScale);
	}

	/**
	 * 供输入框编辑的数字：去掉末尾的0，不能解析时为空串
	 */
	public static String formatDecimal(String value) {
		BigDecimal bd = toBig(value);
		if (bd == null) {
			return "";
		}
		// Zero is special-cased to "0" so forms like "0.000" keep no trailing zeros; "1.500" gives
		// "1.5", and toPlainString keeps "100" from becoming 1E+2.
		return bd.signum() == 0 ? "0" : bd.stripTrailingZeros().toPlainString();
	}
}
