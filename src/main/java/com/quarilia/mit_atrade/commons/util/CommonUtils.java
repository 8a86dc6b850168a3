/*
 * Static helpers: response checks on parsed maps whose STATE and MSG values are strings, a network
 * check, and TextView setters that pick text color by comparing prices or signs and show "--" for
 * null or empty values. Many constants are aliases of a few base values, so changing a base
 * changes every alias.
 */
package com.quarilia.mit_atrade.commons.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.quarilia.mit_atrade.commons.util.datetime.DateTimeUtils;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.Map;

/**
 * 通用静态工具：应答判断、网络状态、涨跌颜色与文本显示
 */
public final class CommonUtils {
	// 文本颜色
	public static final int COLOR_NORMAL = 0xFF8A939B;
	public static final int COLOR_RISE = 0xFFE8423F;
	public static final int COLOR_FALL = 0xFF2FA34C;
	public static final int COLOR_TIME = 0xFF3C8DDB;
	public static final int COLOR_TEXT = 0xFFE6E6E6;
	public static final int COLOR_SUB_TEXT = 0xFF9AA0A6;
	public static final int COLOR_BACKGROUND = 0xFF111820;
	public static final int DEFAULT_TEXT_COLOR = 0xFF666666;
	/**
	 * From here the names are aliases of the base colors above.
	 */
	public static final int DEFAULT_COLOR = COLOR_NORMAL;
	public static final int TIME_COLOR = COLOR_TIME;
	public static final int BUY_COLOR = COLOR_RISE;
	public static final int SELL_COLOR = COLOR_FALL;
	public static final int PRICE_COLOR = 0xFFD9A21B;
	public static final int NUM_COLOR = 0xFF3C8DDB;
	public static final int POSITIVE_COLOR = COLOR_RISE;
	public static final int NEGATIVE_COLOR = COLOR_FALL;
	public static final int ZERO_COLOR = COLOR_NORMAL;
	public static final int colorUp = COLOR_RISE;
	public static final int colorDown = COLOR_FALL;
	public static final int colorFlat = COLOR_NORMAL;
	public static final int colorNormal = COLOR_NORMAL;

	/**
	 * 涨跌状态，同时是行情列表闪烁时比较的颜色值：跌=绿 0xFF77D850，涨=红 0xFFFF4746，量变=0xFF0F2439
	 */
	public static final int STATE_DOWN = -8923056;
	public static final int STATE_UP = -47290;
	public static final int STATE_FLAT = -15784903;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_HIGHLIGHT = 1;
	public static final int STATE_SPECIAL = 2;

	// 闪烁背景与文本颜色
	public static final int UP_BG = STATE_DOWN;
	public static final int DOWN_BG = STATE_UP;
	public static final int HIGHLIGHT_BG = 0xFFE0B33A;
	public static final int LIGHT_TEXT = Color.WHITE;
	public static final int greenFlashBackground = UP_BG;
	public static final int redFlashBackground = DOWN_BG;
	public static final int volumeFlashBackground = HIGHLIGHT_BG;
	public static final int flashTextColor = LIGHT_TEXT;

	// setStyledText/showText 的格式
	public static final int FORMAT_TEXT = 0;
	public static final int FORMAT_NUMBER = 1;
	public static final int FORMAT_PRICE = 2;
	public static final int FORMAT_DATE = 3;
	public static final int FORMAT_TIME = 4;
	public static final int STYLE_TEXT = FORMAT_TEXT;
	public static final int STYLE_NUMBER = FORMAT_NUMBER;

	// setPriceText/setValueText 的样式
	public static final int PRICE_COMPARE = 0;
	public static final int PLAIN_FORMAT = 1;
	public static final int NUMBER_FORMAT = 2;
	/**
	 * priceStyle, changeStyle and volumeStyle are the setter styles under other names.
	 */
	public static final int priceStyle = PRICE_COMPARE;
	public static final int changeStyle = PLAIN_FORMAT;
	public static final int volumeStyle = NUMBER_FORMAT;

	private static final String EMPTY_VALUE = "--";

	/**
	 * 应答成功：STATE为"0"
	 */
	public static boolean isSuccess(Map map) {
		// Only the String "0" matches; JsonMapParser turns a numeric 0 into "0", so parsed
		// responses pass either way.
		return map != null && "0".equals(map.get("STATE"));
	}

	public static boolean hasData(Map map) {
		return isSuccess(map);
	}

	/**
	 * 应答失败：有STATE且不为"0"
	 */
	public static boolean isFailure(Map map) {
		// A null map or missing STATE is neither success nor failure.
		return map != null && map.get("STATE") != null && !"0".equals(map.get("STATE"));
	}

	public static boolean isNotEmpty(Map map) {
		return map != null && !map.isEmpty();
	}

	public static boolean isValidResponse(Map map) {
		return isNotEmpty(map);
	}

	public static boolean isResponseValid(Map map) {
		return isNotEmpty(map);
	}

	public static boolean hasMessage(Map map) {
		// Whitespace-only text still counts as a message.
		return map != null && map.get("MSG") != null && !"".equals(map.get("MSG").toString());
	}

	public static boolean isNetworkAvailable(Context context) {
		// Reading the active network requires the ACCESS_NETWORK_STATE permission;
		// getActiveNetworkInfo returns null when nothing is connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 价格相对基准价的涨跌状态 STATE_UP/STATE_DOWN/STATE_FLAT；不是数字的值按0处理，价格为0时持平
	 */
	public static int getPriceState(String price, String basePrice) {
		double value = DecimalParser.parseDouble(price);
		double base = DecimalParser.parseDouble(basePrice);
		// Examples with base "10": "10.5" is up, "9" down, "" or "0" flat; with an unparseable
		// base every positive price is up.
		return value == 0D || value == base ? STATE_FLAT : value > base ? STATE_UP : STATE_DOWN;
	}

	/**
	 * 价格相对基准价的文本颜色
	 */
	public static int getPriceColor(String price, String basePrice) {
		int state = getPriceState(price, basePrice);
		// STATE_FLAT, including a zero price, maps to COLOR_NORMAL.
		return state == STATE_UP ? COLOR_RISE : state == STATE_DOWN ? COLOR_FALL : COLOR_NORMAL;
	}

	/**
	 * 显示行情价格，颜色按与基准价比较；同时清除上次的闪烁背景
	 */
	public static void setPriceText(TextView view, String basePrice, String price, int style) {
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setText(textOf(price));
		// Any style other than PRICE_COMPARE uses COLOR_NORMAL; a null price parses to 0, so it is
		// flat and also gets COLOR_NORMAL.
		view.setTextColor(style == PRICE_COMPARE ? getPriceColor(price, basePrice) : COLOR_NORMAL);
	}

	/**
	 * 显示行情数值：PLAIN_FORMAT按正负着色（涨跌、涨跌幅），NUMBER_FORMAT为普通颜色；同时清除上次的闪烁背景
	 */
	public static void setValueText(TextView view, int style, String value) {
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setText(textOf(value));
		int color = COLOR_NORMAL;
		// Example: "-0.5" gives COLOR_FALL, "0" and non-numbers COLOR_NORMAL; NUMBER_FORMAT and
		// other styles never color by sign.
		if (style == PLAIN_FORMAT && DecimalParser.isNumeric(value)) {
			double d = DecimalParser.parseDouble(value);
			color = d > 0 ? COLOR_RISE : d < 0 ? COLOR_FALL : COLOR_NORMAL;
		}
		view.setTextColor(color);
	}

	public static void setFormattedText(TextView view, int style, String value) {
		setValueText(view, style, value);
	}

	/**
	 * 按颜色与格式显示文本：日期yyyyMMdd→yyyy-MM-dd，时间93000→9:30:00，价格两位小数
	 */
	public static void setStyledText(TextView view, int color, String value, int format) {
		String text = textOf(value);
		if (value != null && !"".equals(value)) {
			// A date value not exactly 8 characters long, and FORMAT_TEXT or FORMAT_NUMBER values,
			// are shown unchanged.
			if (format == FORMAT_DATE && value.length() == 8) {
				text = value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8);
			} else if (format == FORMAT_TIME) {
				text = DateTimeUtils.formatTime(value);
			} else if (format == FORMAT_PRICE) {
				// Example: "3.1" shows "3.10", "3.14159" stays as is, unparseable text shows "--".
				text = DecimalParser.formatPrice(value, 2);
			}
		}
		view.setTextColor(color);
		view.setText(text);
	}

	public static void showText(TextView view, int color, String value, int style) {
		setStyledText(view, color, value, style);
	}

	private static String textOf(String value) {
		// Null and empty both display as "--"; a string of spaces is shown as is.
		return value == null || "".equals(value) ? EMPTY_VALUE : value;
	}

	/**
	 * 还原JavaScript escape编码的文本（%XX、%uXXXX）
	 */
	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// The %uXXXX form is checked first; "%u12" fails both checks and keeps its '%'
			// literally.
			if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(src, i + 1, 2)) {
				// Example: "%41%u0042" becomes "AB"; invalid sequences like "%zz" pass through
				// unchanged.
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int len) {
		// The length check comes first so substring and charAt never run past the end.
		if (from + len > s.length()) {
			return false;
		}
		for (int i = from; i < from + len; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 纯文本转HTML：换行转为<br>
	 */
	public static String toHtml(String text) {
		// CRLF is replaced first so it becomes one <br> rather than two; a lone carriage return is
		// left as is.
		return text.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	public static String toHtmlText(String text) {
		return toHtml(text);
	}
}
