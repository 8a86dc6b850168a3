/*
 * Sends message code 11005 to the SaleAtyQuotation's handler from its own thread after a pause of
 * about 200 ms. The message is obtained before the sleep and sent after it.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Message;

final class NextPageDelayRunnable implements Runnable {

	NextPageDelayRunnable(
			com.quarilia.mit_atrade.market.activity.quotation.PriceListPagingListener pricelistpaginglistener) {
		this.listener = pricelistpaginglistener;
	}

	@Override
	public final void run() {
		Message message = listener.activity.handler
				.obtainMessage(11005);
		try {
			Thread.currentThread();
			Thread.sleep(200L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		message.sendToTarget();
	}

	final com.quarilia.mit_atrade.market.activity.quotation.PriceListPagingListener listener;
}
