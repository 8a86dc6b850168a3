/*
 * Forwards every Message to PreOrdersFragment.handleQueryResult. It is built in onCreate, so
 * messages are handled on the main thread, where the view updates must run.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.os.Handler;
import android.os.Message;

/**
 * 即期交易未成交回报记录消息处理器
 */
final class PreOrdersHandler extends Handler {

	final PreOrdersFragment fragment;
	
	PreOrdersHandler(PreOrdersFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		fragment.handleQueryResult(msg);
	}
}
