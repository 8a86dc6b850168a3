package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Passes every message to the owning quotation screen's handleMessage on the main thread.
 */
final class QuotationHandler extends Handler {

	QuotationHandler(AtyQuotationBase activity) {
		// Main looper, so the screen's handleMessage always runs on the UI thread, whichever
		// thread sends the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		activity.handleMessage(message);
	}

	final AtyQuotationBase activity;
}
