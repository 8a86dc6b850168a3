/*
 * Sends the first quote subscription after QuoteServiceConnection binds, using the service held by
 * the connection's AtyQuotationBase. An empty ATradeApp.subscribeCode asks for all wares with
 * "getAllWaresMarket", and any other code is sent as the request text.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class SubscribeRunnable implements Runnable {

	SubscribeRunnable(QuoteServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		try {
			// The send relies on socketService, which onServiceConnected assigns just before it
			// starts this thread.
			if (ATradeApp.subscribeCode.equals("")) {
				Logger.logError(AtyQuotationBase.TAG, "\u8BA2\u9605\u6240\u6709\u54C1\u79CD\u884C\u60C5");
				connection.quotation.socketService
						.sendMessage("getAllWaresMarket");
			} else {
				Logger.logError(AtyQuotationBase.TAG, "\u8BA2\u9605\u81EA\u9009\u54C1\u79CD\u884C\u60C5"
						+ ATradeApp.subscribeCode);
				connection.quotation.socketService
						.sendMessage(ATradeApp.subscribeCode);
			}
		} catch (RemoteException remoteexception) {
			// A RemoteException is logged and printed, and no second attempt is made.
			Logger.logInfo(AtyQuotationBase.TAG,
					"2\u3001\u884C\u60C5\u8BA2\u9605\u54C1\u79CD\u5F02\u5E38========>");
			remoteexception.printStackTrace();
		}
	}

	final QuoteServiceConnection connection;
}
