/*
 * Runs off the UI thread to ask the market service for the next block of quotes. It advances the
 * owner's shared scrollOffset by 15 and clears quoteRefreshing. It then sends one comma-separated
 * order message made of currentTag, a direction letter, the new offset and blockCode. Nothing
 * happens while marketService is null.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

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
        if (outer.owner.marketService != null) {
            try {
                // Incremented before the send; a failed send takes it back.
                outer.owner.scrollOffset += 15;
                outer.owner.quoteRefreshing = false;
                // sortDescending only picks the letter; the fields are tag, letter, offset, block.
                // From an offset of 30, the message carries 45 as its fourth field.
                if (outer.owner.sortDescending) {
                    outer.owner.marketService.sendMessage("com.quarilia.message_order_ACTION," + outer.owner.currentTag + ",A," + outer.owner.scrollOffset + "," + outer.owner.blockCode);
                } else {
                    outer.owner.marketService.sendMessage("com.quarilia.message_order_ACTION," + outer.owner.currentTag + ",D," + outer.owner.scrollOffset + "," + outer.owner.blockCode);
                }
            }catch (RemoteException e) {
                outer.owner.scrollOffset -= 15;
                Logger.logInfo(NewFragQuotation.TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    }
}
