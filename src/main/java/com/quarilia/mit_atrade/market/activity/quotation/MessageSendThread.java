/*
 * Sends a list to the activity's handler from a background thread: it obtains a message with code
 * 11006, stores the list in obj and sends it, so the handler processes the list on its own thread.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Message;

import java.util.List;

final class MessageSendThread extends Thread {

	MessageSendThread(
			NewAtyQuotation.MessageBackReciver reciver,
			List list) {
		this.reciver = reciver;
		this.list = list;
	}

	@Override
	public final void run() {
		Message handlerMsg = reciver.activity.handler
				.obtainMessage(11006);
		handlerMsg.obj = list;
		handlerMsg.sendToTarget();
	}

	final List list;
	final com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.MessageBackReciver reciver;
}
