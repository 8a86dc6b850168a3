/*
 * Re-sends the sort-order request for the current page to the activity reached through the
 * PageChangeHandler's holder. It returns at once when the socket service is null. Otherwise it
 * clears ready and sends "com.quarilia.message_order_ACTION," followed by lock, then A or D
 * depending on sortUp, then requestOffset. PageChangeHandler sets requestOffset just before it
 * starts this runnable on a new thread.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class OrderResubscribeRunnable implements Runnable {

	OrderResubscribeRunnable(
			com.quarilia.mit_atrade.market.activity.quotation.PageChangeHandler pagechangehandler) {
		handler = pagechangehandler;
	}

	@Override
	public final void run() {
		if (handler.holder.activity.socketService == null)
			return;
		try {
			// ready is cleared before the send, so it stays false even when the send throws.
			handler.holder.activity.ready = false;
			if (handler.holder.activity.sortUp)
				handler.holder.activity.socketService
						.sendMessage((new StringBuilder(
								"com.quarilia.message_order_ACTION,"))
								.append(handler.holder.activity.lock)
								.append(",A,")
								.append(handler.holder.activity.requestOffset)
								.toString());
			else
				handler.holder.activity.socketService
						.sendMessage((new StringBuilder(
								"com.quarilia.message_order_ACTION,"))
								.append(handler.holder.activity.lock)
								.append(",D,")
								.append(handler.holder.activity.requestOffset)
								.toString());
		} catch (RemoteException remoteexception) {
			Logger.logInfo(NewAtyQuotation.TAG,
					"2\u3001\u884C\u60C5\u8BA2\u9605\u54C1\u79CD\u5F02\u5E38========>");
			remoteexception.printStackTrace();
		}
	}

	final com.quarilia.mit_atrade.market.activity.quotation.PageChangeHandler handler;
}
