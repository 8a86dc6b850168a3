/*
 * Starts quote loading for a LoadDataTask's owner and asks for product info when none is cached.
 * With isLoading set, it waits four seconds, then calls NewFragQuotation.subscribeAll for the
 * owner. Afterwards, if ATradeApp.productMap is empty, it sends "getWareInfo". Both steps are
 * skipped while marketService is null.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class WareInfoTask
        implements Runnable
{
    final NewFragQuotation.LoadDataTask outer;

    WareInfoTask(NewFragQuotation.LoadDataTask task)
    {
        outer = task;
    }

    @Override
    public final void run()
    {
        if (outer.owner.marketService != null) {
            try {
                if (outer.owner.isLoading)
                {
                    Logger.logError(NewFragQuotation.TAG, "启动订阅，获取品种信息");
                    Thread.currentThread();
                    // An interrupt during this sleep lands in the first catch, which skips both
                    // subscribeAll and the product-info request.
                    Thread.sleep(4000L);
                    NewFragQuotation.subscribeAll(outer.owner);
                }
                // This check runs whether or not isLoading was set.
                if (ATradeApp.productMap.size() == 0)
                {
                    Logger.logError(NewFragQuotation.TAG, "获取品种信息");
                    outer.owner.marketService.sendMessage("getWareInfo");
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (RemoteException e)
            {
                Logger.logInfo(NewFragQuotation.TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    }
}
