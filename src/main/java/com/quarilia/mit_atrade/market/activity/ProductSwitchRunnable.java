package com.quarilia.mit_atrade.market.activity;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

/**
 * Requests everything the K-line screen shows for the current product: its quote, its deals and
 * the chart of the selected period (time-sharing, minute K or day/week/month K).
 */
final class ProductSwitchRunnable implements Runnable {

    ProductSwitchRunnable(AtyTimesharingKLine activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BackServiceBinder service = activity.socketService;
        if (service == null) {
            return;
        }
        // regcode = 2-char board id + ware id
        String regcode = (String) ATradeApp.subscriptionMap.get(ATradeApp.tradeConfig.getProductCode());
        // The period index must be within 0..8; any other value throws
        // ArrayIndexOutOfBoundsException.
        String ktype = PollingHelper.PERIOD_CODES[ATradeApp.tradeConfig.getPeriodIndex()];
        // A RemoteException stops the remaining requests and is only logged.
        try {
            // Sending the bare regcode requests the quote; the deals request follows for every
            // period.
            service.sendMessage(regcode);
            service.sendMessage("getDealDetails" + regcode);
            // EE is the time-sharing tab. The K-line requests here carry neither the page nor the
            // date that older-page requests append.
            if ("EE".equals(ktype)) {
                service.sendMessage("getTimesDealsDetails" + regcode);
            } else if ("E".equals(ktype) || "F".equals(ktype) || "G".equals(ktype)) {
                // the reply is joined to alarmMap's bars of this ware: drop those of the chart shown before
                ATradeApp.alarmMap.clear();
                service.sendMessage("getKLinesDayDetailsDetails" + regcode + "," + ktype);
            } else {
                service.sendMessage("getKLinesMinuteDetailsDetails" + regcode + "," + ktype);
            }
        } catch (RemoteException e) {
            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "请求品种图表数据异常：" + e.getMessage());
        }
    }

    final AtyTimesharingKLine activity;
}
