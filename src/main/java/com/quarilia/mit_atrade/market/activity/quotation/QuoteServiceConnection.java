/*
 * Tracks the binding to the background socket service for an AtyQuotationBase. On connect it
 * converts the binder with BackServiceBinder.BinderContract.asInterface, stores the result in
 * socketService and starts a SubscribeRunnable thread to send the first subscription. On
 * disconnect it sets socketService to null, and OrderSubscribeRunnable checks for that null before
 * it sends.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

final class QuoteServiceConnection implements ServiceConnection {

	QuoteServiceConnection(AtyQuotationBase quotation) {
		this.quotation = quotation;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		Logger.logError(AtyQuotationBase.TAG, "\u540E\u53F0\u670D\u52A1\u8FDE\u63A5\u5EFA\u7ACB");
		// socketService is assigned before the subscribe thread starts, because SubscribeRunnable
		// sends through this field.
		quotation.socketService = BackServiceBinder.BinderContract.asInterface(ibinder);
		(new Thread(new SubscribeRunnable(this))).start();
	}

	@Override
	public final void onServiceDisconnected(
			ComponentName componentname) {
		Logger.logError(AtyQuotationBase.TAG, "\u540E\u53F0\u670D\u52A1\u65AD\u5F00");
		quotation.socketService = null;
	}

	final AtyQuotationBase quotation;
}
