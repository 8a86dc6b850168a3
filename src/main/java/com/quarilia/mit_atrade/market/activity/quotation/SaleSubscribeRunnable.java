/*
 * Sends the quote subscription through a SaleAtyQuotation's socket service, making the same choice
 * NewSubscribeRunnable makes for NewAtyQuotation. Nothing happens while the service is null.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class SaleSubscribeRunnable implements Runnable {

	SaleSubscribeRunnable(SaleAtyQuotation saleatyquotation) {
        this.activity = saleatyquotation;
	}

	@Override
	public final void run() {
		if (activity.socketService != null)
			try {
				// An empty subscribeCode sends "getAllWaresMarket"; a non-empty one is sent as the
				// request itself and also appended to the log message.
				if (ATradeApp.subscribeCode.equals("")) {
					Logger.logError(SaleAtyQuotation.TAG, "订阅所有品种行情");
					activity.socketService
							.sendMessage("getAllWaresMarket");
				} else {
					Logger.logError(SaleAtyQuotation.TAG, (new StringBuilder(
							"订阅自选品种行情")).append(ATradeApp.subscribeCode)
							.toString());
					activity.socketService
							.sendMessage(ATradeApp.subscribeCode);
				}
			} catch (RemoteException remoteexception) {
				// A RemoteException is logged and printed, and the runnable then ends without
				// retrying.
				Logger.logInfo(SaleAtyQuotation.TAG,
						"2、行情订阅品种异常========>");
				remoteexception.printStackTrace();
			}
	}

	final SaleAtyQuotation activity;
}
