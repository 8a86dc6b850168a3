/*
 * Shows a short Toast; call it from a thread with a Looper, normally the main thread.
 */
package com.quarilia.mit_atrade.commons.util.notice;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具类
 */
public final class NoticeUtil {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
