/*
 * Sends the same sort-order request as OrderResubscribeRunnable, but reaches the activity directly
 * through a PullListener rather than through a PageChangeHandler. It does nothing when the socket
 * service is null. Otherwise it clears ready and sends lock, the direction letter and
 * requestOffset.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class OrderRetryRunnable implements Runnable {

	OrderRetryRunnable(
			com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.PullListener pulllistener) {
		holder = pulllistener;
	}

	@Override
	public final void run() {
		if (holder.activity.socketService == null)
			return;
		try {
			holder.activity.ready = false;
			// sortUp true selects "A" and false selects "D", so with lock "x", sortUp false and
			// offset 40 the message ends in ",x,D,40".
			if (holder.activity.sortUp)
				holder.activity.socketService
						.sendMessage((new StringBuilder(
								"com.quarilia.message_order_ACTION,"))
								.append(holder.activity.lock).append(",A,")
								.append(holder.activity.requestOffset)
								.toString());
			else
				holder.activity.socketService
						.sendMessage((new StringBuilder(
								"com.quarilia.message_order_ACTION,"))
								.append(holder.activity.lock).append(",D,")
								.append(holder.activity.requestOffset)
								.toString());
		} catch (RemoteException remoteexception) {
			// A remote failure is only logged and printed, and ready stays false afterwards.
			Logger.logInfo(NewAtyQuotation.TAG,
					"2\u3001\u884C\u60C5\u8BA2\u9605\u54C1\u79CD\u5F02\u5E38========>");
			remoteexception.printStackTrace();
		}
	}

	final com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.PullListener holder;
}
