/*
 * Sends message code 11005 to the SaleAtyQuotation's handler from its own thread after sleeping
 * about 200 ms, with the same code and delay as NextPageDelayRunnable. PriceListPagingListener
 * starts it on every pull at the top.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Message;

final class PrevPageDelayRunnable implements Runnable {

	PrevPageDelayRunnable(
			com.quarilia.mit_atrade.market.activity.quotation.PriceListPagingListener pricelistpaginglistener) {
		this.listener = pricelistpaginglistener;
	}

	@Override
	public final void run() {
		Message handlerMsg = listener.activity.handler
				.obtainMessage(11005);
		try {
			Thread.currentThread();
			Thread.sleep(200L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		handlerMsg.sendToTarget();
	}

	final com.quarilia.mit_atrade.market.activity.quotation.PriceListPagingListener listener;
}
