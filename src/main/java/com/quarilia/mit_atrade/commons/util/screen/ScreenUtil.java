/*
 * Converts dp to pixels with the system display density; at density 2.0, 80 dp gives 160 px.
 */
package com.quarilia.mit_atrade.commons.util.screen;

import android.content.res.Resources;

/**
 * 屏幕尺寸换算工具类
 */
public final class ScreenUtil {
	public static float dp2px(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
