/*
 * Runnable that sends one subscription command through the activity's bound socket service, and
 * does nothing while socketService is null.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.AppLogger;

/**
 * 行情订阅品种
 */
final class OrderSubscribeTask
        implements Runnable
{
    final AtyQuotationBase activity;
    
    OrderSubscribeTask(AtyQuotationBase qactivity)
    {
        activity = qactivity;
    }
    
    @Override
    public final void run()
    {
        if (activity.socketService != null)
        {
            try
            {
                // ready is cleared before sending, so it stays false even if the send throws.
                activity.ready = false;
                // 发送订阅信息
                if (activity.sortUp)
                {
                    // The command fields are comma separated: the action name, lock, A when sortUp
                    // is true or D otherwise, then requestOffset.
                    activity.socketService.send("com.quarilia.message_order_ACTION,"
                            + activity.lock + ",A,"
                            + activity.requestOffset);
                }
                else
                {
                    activity.socketService.send("com.quarilia.message_order_ACTION,"
                            + activity.lock + ",D,"
                            + activity.requestOffset);
                }
            }
            catch (RemoteException e)
            {
                // A RemoteException is logged and swallowed, so the thread running this task is
                // not told.
                AppLogger.logInfo(AtyQuotationBase.TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    }
}
