package com.quarilia.mit_atrade.market.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the K-line screen; hands every message to AtyTimesharingKLine.
 */
final class UiHandler extends Handler {

    UiHandler(AtyTimesharingKLine activity) {
        // Main looper, so handleUiMessage runs on the UI thread whichever thread sends.
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message message) {
        AtyTimesharingKLine.handleUiMessage(message);
    }
}
