package com.quarilia.mit_atrade.market.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

/**
 * Keeps the K-line screen's socketService in step with the bound service; once connected it
 * requests the current product's quote, deals and the chart of the selected period.
 */
final class SocketServiceConnection implements ServiceConnection {

    SocketServiceConnection(AtyTimesharingKLine activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "后台服务连接建立");
        // Set before start(); Thread.start makes this write visible to the new thread.
        activity.socketService = BackServiceBinder.BinderContract.asInterface(binder);
        // sendMessage writes to the socket, so it runs off the main thread.
        new Thread(new ProductSwitchRunnable(activity)).start();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "后台服务断开");
        // Cleared when the service goes away unexpectedly, so anything sending through
        // socketService must allow for null.
        activity.socketService = null;
    }

    final AtyTimesharingKLine activity;
}
