/*
 * Handles a scroll-up message on the Looper thread it was created on. When the owner has data
 * loaded, it starts a ScrollUpRequestTask on a new thread. Otherwise it steps pageNumber back by
 * one and queues a MarketListLoader for that page and blockCode on the shared executor.
 */
package com.quarilia.mit_atrade.market;

import android.os.Handler;
import android.os.Message;

final class ScrollUpHandler
        extends Handler
{
    final NewFragQuotation.ScrollListener outer;

    ScrollUpHandler(NewFragQuotation.ScrollListener listener)
    {
        super();
        outer = listener;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (this.outer.owner.dataLoaded) {
            new Thread(new ScrollUpRequestTask(this)).start();
        } else {
            // Page 3 becomes 2, while page 1, or any value below it, becomes 1.
            if (this.outer.owner.pageNumber > 1) {
                this.outer.owner.pageNumber -= 1;
            } else {
                this.outer.owner.pageNumber = 1;
            }
            MarketBaseActivity.executor.execute(this.outer.owner.new MarketListLoader(this.outer.owner.blockCode, this.outer.owner.pageNumber));
        }
    }
}
