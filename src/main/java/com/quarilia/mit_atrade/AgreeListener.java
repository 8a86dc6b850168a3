/*
 * Click handler that records the user's agreement in preferences under FIRSTAGREEFLAG and on the
 * AtyWelcome instance, then may continue into the home page.
 */
package com.quarilia.mit_atrade;

import android.content.DialogInterface;

import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;

/**
 * 同意协议：记下已同意（FIRSTAGREEFLAG），再像注册成功那样继续进入主界面
 */
final class AgreeListener implements DialogInterface.OnClickListener {
	final AtyWelcome welcome;

	AgreeListener(AtyWelcome welcome, Boolean isAgree) {
		this.welcome = welcome;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PreferenceUtils.putBoolean(welcome, "FIRSTAGREEFLAG", true);
		welcome.firstAgreeFlag = true;
		// Both conditions must hold; otherwise consent is only recorded and the welcome page
		// stays.
		if (welcome.launchCount != 0 && welcome.isCode) {
			welcome.enterHomePage();
		}
	}
}
