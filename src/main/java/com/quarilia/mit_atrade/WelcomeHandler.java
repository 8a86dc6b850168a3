package com.quarilia.mit_atrade;

import android.os.Handler;
import android.os.Message;

/**
 * Passes every message to the welcome page's handleRegisterMessage.
 */
final class WelcomeHandler extends Handler {
	final AtyWelcome welcome;

	WelcomeHandler(AtyWelcome welcome) {
		this.welcome = welcome;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 交由欢迎页处理消息
		AtyWelcome.handleRegisterMessage(welcome, msg);
	}
}
