/*
 * Subscribes the owner's market service to quote updates, choosing between two messages held in
 * the app-wide ATradeApp state. An empty subscribeCode sends the message stored in klineMap under
 * the owner's blockCode. Any other value is sent as it is. Nothing is sent while either the binder
 * or subscribeCode is null.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;

final class SubscribeWatchlistTask
        implements Runnable
{
    final NewFragQuotation.MessageBackReciver outer;

    SubscribeWatchlistTask(NewFragQuotation.MessageBackReciver reciver)
    {
        outer = reciver;
    }

    @Override
    public final void run()
    {
        BackServiceBinder binder = outer.owner.marketService;
        try {
            if ((binder != null) && (ATradeApp.subscribeCode != null)) {
                if (ATradeApp.subscribeCode.equals(""))
                {
                    Logger.logError(NewFragQuotation.TAG, "订阅当前板块下的所有品种行情1111");
                    outer.owner.marketService.sendMessage((String)ATradeApp.klineMap.get(outer.owner.blockCode));
                }
                else
                {
                    Logger.logError(NewFragQuotation.TAG, "订阅自选品种行情1111" + ATradeApp.subscribeCode);
                    outer.owner.marketService.sendMessage(ATradeApp.subscribeCode);
                }
                // loading is set only after a send returns normally; a RemoteException jumps past
                // it to the catch.
                outer.owner.loading = true;
            }
        }
        catch (RemoteException e)
        {
            Logger.logInfo(NewFragQuotation.TAG, "2、行情订阅品种异常========>");
            e.printStackTrace();
        }
    }
}
