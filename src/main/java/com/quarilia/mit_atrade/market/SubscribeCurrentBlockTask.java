/*
 * Subscribes the owner's bound service to the current block's ware ids from klineMap, or to
 * ATradeApp.subscribeCode once a page has set it; it does nothing while the service is unbound.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

/**
 * 订阅当前板块或自选品种行情
 * */
final class SubscribeCurrentBlockTask implements Runnable {
	private final NewFragQuotation owner;

	SubscribeCurrentBlockTask(NewFragQuotation owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.marketService != null) {
			try {
				// An empty subscribeCode falls back to the block's full code list stored in
				// klineMap under blockCode.
				if (ATradeApp.subscribeCode.equals("")) {
					Logger.logError(NewFragQuotation.TAG, "订阅当前板块下的所有品种行情");
					String wareIds = (String) ATradeApp.klineMap.get(owner.blockCode);
					owner.marketService.subscribe(wareIds);
				}else {
					Logger.logError(NewFragQuotation.TAG, "订阅自选品种行情"+ATradeApp.subscribeCode);
					owner.marketService.subscribe(ATradeApp.subscribeCode);
				}
			} catch (RemoteException e) {
				Logger.logInfo(NewFragQuotation.TAG,"2、行情订阅品种异常========>");
				e.printStackTrace();
			}
		}
	}
}
