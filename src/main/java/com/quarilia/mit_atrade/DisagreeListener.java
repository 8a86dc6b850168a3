/*
 * Click handler that closes AtyWelcome without storing any consent flag, unlike the agree handler.
 */
package com.quarilia.mit_atrade;

import android.content.DialogInterface;

/**
 * 不同意协议：关闭欢迎页，不进入系统
 */
final class DisagreeListener implements DialogInterface.OnClickListener {
	final AtyWelcome welcome;

	DisagreeListener(AtyWelcome welcome, Boolean isAgree) {
		this.welcome = welcome;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		welcome.finish();
	}
}
