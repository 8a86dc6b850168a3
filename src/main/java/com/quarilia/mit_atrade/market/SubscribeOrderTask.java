/*
 * Re-sends the current order subscription without moving the offset. It clears quoteRefreshing,
 * then sends the order message built from currentTag, a letter chosen by sortDescending, the
 * current scrollOffset and blockCode. The LoadDataTask's owner supplies all of this state. Nothing
 * happens while marketService is null.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class SubscribeOrderTask
        implements Runnable
{
    final NewFragQuotation.LoadDataTask outer;

    SubscribeOrderTask(NewFragQuotation.LoadDataTask task)
    {
        outer = task;
    }

    @Override
    public final void run()
    {
        if (outer.owner.marketService != null) {
            // This is cleared before the try, so it stays false even when the send throws.
            outer.owner.quoteRefreshing = false;
            try {
                if (outer.owner.sortDescending) {
                    this.outer.owner.marketService.sendMessage("com.quarilia.message_order_ACTION," + this.outer.owner.currentTag + ",A," + this.outer.owner.scrollOffset + "," + outer.owner.blockCode);
                } else {
                    this.outer.owner.marketService.sendMessage("com.quarilia.message_order_ACTION," + this.outer.owner.currentTag + ",D," + this.outer.owner.scrollOffset + "," + outer.owner.blockCode);
                }
            }catch (RemoteException e) {
                Logger.logInfo(NewFragQuotation.TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    }
}
