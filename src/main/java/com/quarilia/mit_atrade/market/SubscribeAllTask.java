/*
 * Runnable started when the service connects: it subscribes either to every ware or, once a page
 * has set ATradeApp.subscribeCode, to just those ids.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

/**
 * 订阅行情
 * */
final class SubscribeAllTask implements Runnable {

	private MarketServiceConnection connection;
	
	SubscribeAllTask(MarketServiceConnection connection) {
		this.connection = connection;
	}
	
	@Override
	public final void run() {
		try {
			// marketService is the value onServiceConnected set just before starting this thread;
			// subscribeCode must be non-null, and a RemoteException is only logged.
			if (ATradeApp.subscribeCode.equals("")) {
				Logger.logError(MarketBaseActivity.TAG, "订阅所有品种行情");
				// 订阅所有的品种
				connection.owner.marketService.subscribe("getAllWaresMarket");
			}else {
				Logger.logError(MarketBaseActivity.TAG, "订阅自选品种行情"+ATradeApp.subscribeCode);
				connection.owner.marketService.subscribe(ATradeApp.subscribeCode);
			}
		} catch (RemoteException e) {
			Logger.logInfo(MarketBaseActivity.TAG,"2、行情订阅品种异常========>");
			e.printStackTrace();
		}
	}
}
