package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

/**
 * Moves the offset forward one 15-row window, with no upper limit, before re-sending.
 */
final class ScrollDownRequestTask
        implements Runnable
{
    final NewFragQuotation.ScrollListener outer;

    ScrollDownRequestTask(NewFragQuotation.ScrollListener listener)
    {
        outer = listener;
    }

    @Override
    public final void run()
    {
        if (outer.owner.serviceBinder != null) {
            try {
                // Incremented before the send, so a failed send still leaves the offset advanced.
                outer.owner.scrollOffset += 15;
                outer.owner.sendPending = false;
                if (outer.owner.subscribing) {
                    outer.owner.serviceBinder.sendMessage("com.quarilia.message_order_ACTION," + outer.owner.currentTag + ",A," + outer.owner.scrollOffset);
                } else {
                    outer.owner.serviceBinder.sendMessage("com.quarilia.message_order_ACTION," + outer.owner.currentTag + ",D," + outer.owner.scrollOffset);
                }
            }catch (RemoteException e) {
                Logger.logInfo(NewFragQuotation.TAG2, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    }
}
