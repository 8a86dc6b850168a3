/*
 * Static wrappers over android.util.Log; each level passes the message through String.valueOf, so
 * a null message is logged as the text null.
 */
package com.quarilia.mit_atrade.commons.base.logging;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
	public static String tagOf(Class cls) {
		// Simple class name, without the package.
		return cls.getSimpleName();
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
