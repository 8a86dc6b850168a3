/*
 * Pages a SaleAtyQuotation price list one page back on a pull at the top and one page forward on a
 * pull at the bottom. Each pull first starts a thread that posts message 11005 to the handler
 * after about 200 ms, whatever the paging check decides. At the first or last page a toast is
 * shown. Otherwise a SaleAtyQuotation check decides whether a QuotationListTask loads the page on
 * the shared executor or the matching unavailable handler is called.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.view.View;
import android.widget.Toast;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class PriceListPagingListener implements com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.PullListener {

	PriceListPagingListener(SaleAtyQuotation saleatyquotation) {
        this.activity = saleatyquotation;
	}

	@Override
	public final void onPullTop() {
		(new Thread(new PrevPageDelayRunnable(this))).start();
		Logger.logError(SaleAtyQuotation.TAG, "加载了上一页");
		// A pageIndex of 1 or less counts as the first page, so no page below 1 is ever requested
		// from here.
		if (activity.pageIndex <= 1) {
			Logger.logError(SaleAtyQuotation.TAG, (new StringBuilder(
					"mIntCurrentPage:")).append(activity.pageIndex)
					.toString());
			Toast.makeText(activity, "当前已是第一页", Toast.LENGTH_LONG)
					.show();
		} else if (SaleAtyQuotation.canLoadPreviousPage(activity)) {
			activity.progressBar
					.setVisibility(View.VISIBLE);
			// The pre-decrement lowers pageIndex before the task is built, so the task gets the
			// new number: from page 3 it loads page 2. The progress bar is shown just before.
			AtyQuotationBase.executor
					.execute(
							activity.new QuotationListTask(--activity.pageIndex));
		} else {
			SaleAtyQuotation.onPreviousPageUnavailable(activity);
		}
	}

	@Override
	public final void onPullBottom() {
        new Thread(new NextPageDelayRunnable(this)).start();
		Logger.logError(SaleAtyQuotation.TAG, "加载了下一页");
		// Last page number is the ware list size rounded up: 41 items at page size 20 gives 3.
		activity.startIndex = (activity.getWareList().size()
				+ ATradeApp.pageSize - 1)
				/ ATradeApp.pageSize;
		// startIndex holds the page count computed above, so a pageIndex at or past it means there
		// is no next page; with 41 items, page 3 stops here.
		if (activity.pageIndex >= activity.startIndex) {
			Logger.logError(
					SaleAtyQuotation.TAG,
					(new StringBuilder(
							"getWareList().size():"))
							.append(activity.getWareList().size())
							.toString());
			Logger.logError(
					SaleAtyQuotation.TAG,
					(new StringBuilder("mIntCurrentPage:"))
							.append(activity.pageIndex)
							.append(",totalPageNum:")
							.append(activity.startIndex)
							.toString());
			// With an empty ware list the page count is 0, so no toast is shown.
			if (activity.startIndex != 0)
				Toast.makeText(activity, "当前已是最后页",
						Toast.LENGTH_LONG).show();
		} else if (SaleAtyQuotation.canLoadNextPage(activity)) {
			activity.progressBar
					.setVisibility(View.VISIBLE);
			// The pre-increment raises pageIndex before the task is created, so from page 1 the
			// task loads page 2.
			AtyQuotationBase.executor
					.execute(
							activity.new QuotationListTask(++activity.pageIndex));
		} else {
			SaleAtyQuotation.onNextPageUnavailable(activity);
		}
	}

	final SaleAtyQuotation activity;
}
