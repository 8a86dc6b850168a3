/*
 * Drives detail paging by writing the fragment's paging fields and asking its QueryHelper to fetch
 * a page. Pulling down restarts from page 1 with direction -1, while pulling up fetches the next
 * page with direction 1 as long as pages remain.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import com.quarilia.mit_atrade.third.pulltorefresh.PullToRefreshBase;

/**
 * 明细列表的分页：上拉加载下一页，已到最后一页时发出20001（加载完毕）；下拉从第1页重新加载
 */
final class PreOrdersRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

	final PreOrdersFragment outer;

	PreOrdersRefreshListener(PreOrdersFragment fragment) {
		this.outer = fragment;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		outer.direction = -1;
		outer.loading = true;
		// Reset to 0 and then pre-incremented, so page 1 is always requested; from page 3, for
		// example, a pull down makes pageNo 1.
		outer.pageNo = 0;
		outer.queryHelper.setPageNo(++outer.pageNo);
		outer.queryHelper.refresh();
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With pageNo 2 and pageCount 3, page 3 is requested; at 3 of 3 the handler gets 20001 and
		// no query runs.
		if (outer.pageNo < outer.pageCount) {
			outer.direction = 1;
			outer.loading = true;
			outer.queryHelper.setPageNo(++outer.pageNo);
			outer.queryHelper.refresh();
		} else
			outer.handler.sendEmptyMessage(20001);
	}
}
