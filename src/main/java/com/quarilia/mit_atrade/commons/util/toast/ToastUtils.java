package com.quarilia.mit_atrade.commons.util.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 操作提示信息工具类
 */
public final class ToastUtils {
	/**
	 * 显示Toast提示信息
	 * 
	 * @param context 当前Activity的Context
	 * @param messageResId 要显示的消息资源ID
	 */
	public static void showToast(Context context, int messageResId) {
		// Resolves the resource text through the context and then reuses the CharSequence
		// overload.
		ToastUtils.showToast(context, context.getResources().getText(
				messageResId));
	}

	/**
	 * 显示Toast提示信息
	 * 
	 * @param context 当前Activity的Context
	 * @param message 要显示的消息
	 */
	public static void showToast(Context context, CharSequence message) {
		// Always short duration; the caller must be on a thread that can show a Toast.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
