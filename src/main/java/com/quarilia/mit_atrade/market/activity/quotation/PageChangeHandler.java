/*
 * Moves the pull listener's activity one page back each time any message arrives; the message
 * contents are not read. Both branches lower pageIndex by one, never below 1, and show the page
 * indicator as "current/total". When sortDesc is false, the page is reloaded by a
 * QuotationListTask on the shared executor. Otherwise the first value from PageRangeUtils.getRange
 * is stored as requestOffset, and a sort-order request is sent on a new thread.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Handler;
import android.os.Message;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.util.PageRangeUtils;

final class PageChangeHandler extends Handler {

	PageChangeHandler(
			com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.PullListener pulllistener) {
		holder = pulllistener;
	}

	@Override
	public final void handleMessage(Message message) {
		if (!holder.activity.sortDesc) {
			// A pageIndex of 1 or less is set to 1, so pulling back from the first page reloads
			// page 1 instead of reaching 0.
			if (holder.activity.pageIndex > 1)
				holder.activity.pageIndex--;
			else
				holder.activity.pageIndex = 1;
			AtyQuotationBase.executor
					.execute(holder.activity.new QuotationListTask(
							holder.activity.pageIndex));
			// The total is the pendingList size rounded up by pageSize: 41 entries at a page size
			// of 20 give (41+19)/20 = 3, shown as, for example, "2/3". An empty list gives a total
			// of 0.
			holder.activity.pageIndicatorView
					.setText((new StringBuilder(
							String.valueOf(holder.activity.pageIndex)))
							.append("/")
							.append((ATradeApp.pendingList.size()
									+ ATradeApp.pageSize - 1)
									/ ATradeApp.pageSize)
							.toString());
		} else {
			if (holder.activity.pageIndex > 1)
				holder.activity.pageIndex--;
			else
				holder.activity.pageIndex = 1;
			int range[] = PageRangeUtils.getRange(
					holder.activity.pageIndex,
					ATradeApp.pageSize,
					ATradeApp.pendingList.size());
			// requestOffset is set before the OrderResubscribeRunnable thread starts, so the
			// request it sends carries the new page's value.
			holder.activity.requestOffset = range[0];
			holder.activity.pageIndicatorView
					.setText((new StringBuilder(
							String.valueOf(holder.activity.pageIndex)))
							.append("/")
							.append((ATradeApp.pendingList.size()
									+ ATradeApp.pageSize - 1)
									/ ATradeApp.pageSize)
							.toString());
			(new Thread(new OrderResubscribeRunnable(this)))
					.start();
		}
	}

	final com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation.PullListener holder;
}
