/*
 * Sends one history request over the activity's socket service and marks the activity as loading
 * before sending. Nothing happens while the service is not bound.
 */
package com.quarilia.mit_atrade.market.activity;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;

/**
 * Asks for older bars of the current K-line period: the history page AtyTimesharingKLine.pageIndex
 * of a minute period, or the day/week/month bars ending at the first bar shown.
 */
final class NextPageLoadRunnable implements Runnable {

    NextPageLoadRunnable(AtyTimesharingKLine.QuoteReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        AtyTimesharingKLine activity = receiver.activity;
        if (activity.socketService == null) {
            return;
        }
        activity.loadingHistory = true;
        String regcode = (String) ATradeApp.subscriptionMap.get(ATradeApp.tradeConfig.getProductCode());
        String ktype = ATradeApp.tradeConfig.getKlineType();
        try {
            // Day, week and month types ask by date: the two commas leave one field empty, and the
            // last field is firstKlineDate. Minute types ask by page instead; for example, type A
            // at page 2 ends with ,A,2.
            if ("E".equals(ktype) || "F".equals(ktype) || "G".equals(ktype)) {
                activity.socketService.sendMessage("getKLinesDayDetailsDetails" + regcode + "," + ktype + ",," + activity.firstKlineDate);
            } else {
                activity.socketService.sendMessage("getHistoryKLinesMinuteDetailsDetails" + regcode + "," + ktype + "," + AtyTimesharingKLine.pageIndex);
            }
        } catch (RemoteException e) {
            // A send failure is only logged.
            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "请求历史K线数据异常：" + e.getMessage());
        }
    }

    final AtyTimesharingKLine.QuoteReceiver receiver;
}
