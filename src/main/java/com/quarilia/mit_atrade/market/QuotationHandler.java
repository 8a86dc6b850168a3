/*
 * Handler that forwards every message, on the Looper of the thread that created it, to
 * NewFragQuotation.handleUiMessage.
 */
package com.quarilia.mit_atrade.market;

import android.os.Handler;
import android.os.Message;

final class QuotationHandler extends Handler {
	private final NewFragQuotation owner;

	QuotationHandler(NewFragQuotation owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.handleUiMessage(msg);
	}
}
