package com.quarilia.mit_atrade.trapattern.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quarilia.mit_atrade.ATradeApp;

/**
 * 退出程序：确认后关闭所有页面并结束进程
 */
public class ExitHelper {

	public static void exit(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("信息提示").setMessage("确定要退出程序吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, since finishing all activities includes
						// the one showing it.
						ATradeApp.getInstance().finishAllActivities();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public static void exitApp(Activity activity) {
		exit(activity);
	}
}
