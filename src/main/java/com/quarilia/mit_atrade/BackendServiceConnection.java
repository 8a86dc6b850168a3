/*
 * ServiceConnection for AtyWelcome's backend service. On connect it turns the binder into the
 * socket client stored on the welcome page and starts the market subscription on a new thread. On
 * disconnect it clears that reference.
 */
package com.quarilia.mit_atrade;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

final class BackendServiceConnection implements ServiceConnection {
	final AtyWelcome welcome;

	BackendServiceConnection(AtyWelcome welcome) {
		this.welcome = welcome;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		Logger.logError(AtyWelcome.TAG, "后台服务连接建立");
		welcome.socketClient = BackServiceBinder.BinderContract.asInterface(binder);
		// ServiceConnection callbacks run on the main thread, so the remote subscribe call is
		// moved to its own thread.
		new Thread(new SubscribeTask(this)).start();
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		Logger.logError(AtyWelcome.TAG, "后台服务断开");
		// Cleared so that code on the welcome page sees the connection is gone.
		welcome.socketClient = null;
	}
}
