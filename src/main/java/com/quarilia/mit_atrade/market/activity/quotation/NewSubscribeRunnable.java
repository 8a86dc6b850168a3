/*
 * Sends a quote subscription request through the NewAtyQuotation's socket service. The request
 * asks either for the whole market or for the current subscription code. It does nothing while the
 * service is null.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class NewSubscribeRunnable implements Runnable {

	NewSubscribeRunnable(NewAtyQuotation newatyquotation) {
        this.quotation = newatyquotation;
	}

	@Override
	public final void run() {
		if (quotation.socketService != null)
			try {
				// An empty ATradeApp.subscribeCode selects the fixed request "getAllWaresMarket";
				// any other value is sent unchanged as the request text.
				if (ATradeApp.subscribeCode.equals("")) {
					Logger.logError(NewAtyQuotation.TAG, "\u8BA2\u9605\u6240\u6709\u54C1\u79CD\u884C\u60C5");
					quotation.socketService
							.sendMessage("getAllWaresMarket");
				} else {
					Logger.logError(NewAtyQuotation.TAG, "\u8BA2\u9605\u81EA\u9009\u54C1\u79CD\u884C\u60C5"
							+ ATradeApp.subscribeCode);
					quotation.socketService
							.sendMessage(ATradeApp.subscribeCode);
				}
			} catch (RemoteException remoteexception) {
				Logger.logInfo(NewAtyQuotation.TAG,
						"2\u3001\u884C\u60C5\u8BA2\u9605\u54C1\u79CD\u5F02\u5E38========>");
				remoteexception.printStackTrace();
			}
	}

	final NewAtyQuotation quotation;
}
