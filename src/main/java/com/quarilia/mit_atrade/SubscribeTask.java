/*
 * Runnable started by BackendServiceConnection once the backend service connects. It subscribes
 * through the welcome page's socket client, using ATradeApp.subscribeCode when one is set.
 */
package com.quarilia.mit_atrade;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class SubscribeTask implements Runnable {
	final BackendServiceConnection connection;

	SubscribeTask(BackendServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		try {
			Logger.logError(AtyWelcome.TAG, "######@@@@@@启动订阅，获取品种信息@@@@@@######");
			// An empty subscribeCode falls back to the "getWareInfo" subscription.
			if (ATradeApp.subscribeCode.equals("")) {
				connection.welcome.socketClient.subscribe("getWareInfo");
			} else {
				connection.welcome.socketClient.subscribe(ATradeApp.subscribeCode);
			}
		} catch (RemoteException exp) {
			Logger.logInfo(AtyWelcome.TAG, "2、行情订阅品种异常========>");
			exp.printStackTrace();
		}
	}
}
