/*
 * scaledDensity includes the user's font scale, so 30 px at 3.0 gives 10 sp.
 */
package com.quarilia.mit_atrade.commons.util.display;

import android.content.res.Resources;

/**
 * 显示尺寸换算工具类
 */
public final class DisplayUtil {
	public static float pxToSp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
	}
}
