/*
 * Sends a sort-order request started from a view: the view's tag becomes the activity's lock and
 * is placed in the message. Nothing changes while the socket service is null, because the method
 * returns before lock or ready are touched.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;
import android.view.View;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class OrderSubscribeRunnable implements Runnable {

	OrderSubscribeRunnable(AtyQuotationBase quotation, View view) {
		this.quotation = quotation;
		this.view = view;
	}

	@Override
	public final void run() {
		if (quotation.socketService == null)
			return;
		// The tag is stored in lock before the send and stays there afterwards, whether or not the
		// send succeeds.
		quotation.lock = view.getTag();
		quotation.ready = false;
		try {
			// The message is "com.quarilia.message_order_ACTION,<tag>,A|D,<offset>", for example
			// "...,A,20" for ascending from offset 20.
			if (quotation.sortUp)
				quotation.socketService
						.sendMessage((new StringBuilder(
								"com.quarilia.message_order_ACTION,")).append(
								quotation.lock).append(",A,")
								.append(quotation.requestOffset).toString());
			else
				quotation.socketService
						.sendMessage((new StringBuilder(
								"com.quarilia.message_order_ACTION,")).append(
								quotation.lock).append(",D,")
								.append(quotation.requestOffset).toString());
		} catch (RemoteException remoteexception) {
			// A remote failure is logged and printed; lock keeps the new tag and ready stays
			// false.
			Logger.logInfo(AtyQuotationBase.TAG,
					"2\u3001\u884C\u60C5\u8BA2\u9605\u54C1\u79CD\u5F02\u5E38========>");
			remoteexception.printStackTrace();
		}
	}

	final AtyQuotationBase quotation;
	final View view;
}
