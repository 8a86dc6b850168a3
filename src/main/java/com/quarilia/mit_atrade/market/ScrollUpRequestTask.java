/*
 * Background request for the previous block of quotes, started from ScrollUpHandler. It moves the
 * owner's scrollOffset back by 15, clears quoteRefreshing and resends the order message with the
 * smaller offset. The message is built from currentTag, a letter chosen by sortDescending, the
 * offset and blockCode. Nothing happens while marketService is null.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class ScrollUpRequestTask
        implements Runnable
{
    final ScrollUpHandler outer;

    ScrollUpRequestTask(ScrollUpHandler handler)
    {
        outer = handler;
    }

    @Override
    public final void run()
    {
        if (outer.outer.owner.marketService != null) {
            try {
                // An offset of 0 stays 0, so the first block is requested again; 30 becomes 15.
                if (outer.outer.owner.scrollOffset > 0) {
                    outer.outer.owner.scrollOffset -= 15;
                }
                outer.outer.owner.quoteRefreshing = false;
                if (outer.outer.owner.sortDescending) {
                    outer.outer.owner.marketService.sendMessage("com.quarilia.message_order_ACTION," + outer.outer.owner.currentTag + ",A," + outer.outer.owner.scrollOffset + "," + outer.outer.owner.blockCode);
                } else {
                    outer.outer.owner.marketService.sendMessage("com.quarilia.message_order_ACTION," + outer.outer.owner.currentTag + ",D," + outer.outer.owner.scrollOffset + "," + outer.outer.owner.blockCode);
                }
            }catch (RemoteException e) {
                // The offset change made above is kept even when the send throws.
                Logger.logInfo(NewFragQuotation.TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    }
}
