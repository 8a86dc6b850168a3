/*
 * Binding callback for the background market service: on connect it stores the service interface
 * in the owner's marketService and starts a thread that subscribes to quotes. On disconnect it
 * clears marketService, so tasks that check for null skip their calls.
 */
package com.quarilia.mit_atrade.market;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

/**
 * 监听服务连接与断开
 * */
final class MarketServiceConnection implements ServiceConnection {
	final MarketBaseActivity owner;

	MarketServiceConnection(MarketBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Logger.logError(MarketBaseActivity.TAG, "后台服务连接建立");
		owner.marketService = BackServiceBinder.BinderContract.asInterface(service);
		new Thread(new SubscribeAllTask(this)).start();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Logger.logError(MarketBaseActivity.TAG, "后台服务断开");
		owner.marketService = null;
	}
}
