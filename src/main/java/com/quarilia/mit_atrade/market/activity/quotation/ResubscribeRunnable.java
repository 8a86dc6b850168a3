/*
 * Re-sends the quote subscription for the NewAtyQuotation reached through its MessageBackReciver,
 * then marks that activity as loading. It sends only when both the socket service and
 * ATradeApp.subscribeCode are non-null; otherwise nothing is sent and isLoading is left unchanged.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

final class ResubscribeRunnable implements Runnable {

	ResubscribeRunnable(
			com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.MessageBackReciver messagebackreciver) {
		reciver = messagebackreciver;
	}

	@Override
	public final void run() {
		BackServiceBinder backservicebinder = reciver.activity.socketService;
		try {
			// The service is read into a local variable once, and the sends below use that copy.
			if (backservicebinder != null
					&& ATradeApp.subscribeCode != null) {
				// An empty subscribeCode asks for all wares with "getAllWaresMarket"; any other
				// code is sent as is.
				if (ATradeApp.subscribeCode.equals("")) {
					Logger.logError(NewAtyQuotation.TAG,
							"\u8BA2\u9605\u6240\u6709\u54C1\u79CD\u884C\u60C51111");
					backservicebinder
							.sendMessage("getAllWaresMarket");
				} else {
					Logger.logError(NewAtyQuotation.TAG,
							"\u8BA2\u9605\u81EA\u9009\u54C1\u79CD\u884C\u60C51111"
									+ ATradeApp.subscribeCode);
					backservicebinder
							.sendMessage(ATradeApp.subscribeCode);
				}
				// isLoading becomes true only after a send returns normally; if sendMessage
				// throws, control jumps to the catch and this line is skipped.
				reciver.activity.isLoading = true;
			}
		} catch (RemoteException remoteexception) {
			// A remote failure is logged and printed but not rethrown.
			Logger.logInfo(NewAtyQuotation.TAG,
					"2\u3001\u884C\u60C5\u8BA2\u9605\u54C1\u79CD\u5F02\u5E38========>");
			remoteexception.printStackTrace();
		}
	}

	final com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.MessageBackReciver reciver;
}
