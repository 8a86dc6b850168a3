/*
 * Fetches the spot summary and one detail page on a new plain thread and posts each response to
 * the given handler, using what 10004 for the summary and 10009 for the detail. Callers set the
 * page with setPageNo before refresh. It also fills a TradeRequest for sorting and shows its
 * progress bar.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.trapattern.AtyTradeBase;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.common.bean.TradeRequest;
import com.quarilia.mit_atrade.trapattern.jq.TradeService;

import java.util.Map;

/**
 * 未成交回报的查询：后台取合计（消息10004）和明细的一页（消息10009，MSG为总页数），结果交给handler；
 * 以及列表排序请求的准备
 */
final class QueryHelper {

	private final Handler handler;

	/**
	 * Starts at 1, so a refresh before any setPageNo fetches the summary and the first page.
	 */
	private int pageNo = 1;

	QueryHelper(Handler handler) {
		this.handler = handler;
	}

	void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * 第1页时连同合计一起查询
	 */
	void refresh() {
		// Copied before the thread starts, so a setPageNo during the request does not change which
		// page it fetches.
		final int page = pageNo;
		new Thread() {
			@Override
			public void run() {
				TradeService service = new TradeService();
				Map params = AtyTradeBase.account(TradePattern.JQ);
				if (page == 1)
					handler.obtainMessage(10004, service.querySummary(params)).sendToTarget();
				// PAGENO is added only after the summary call, so the summary request goes out
				// without it.
				params.put("PAGENO", String.valueOf(page));
				handler.obtainMessage(10009, service.queryDetail(params)).sendToTarget();
			}
		}.start();
	}

	/**
	 * 填写排序请求并显示进度条
	 */
	void query(TradeRequest request, ImageButton indicator, int order, ProgressBar progressBar, String key, BaseListAdapter adapter) {
		request.setIndicator(indicator);
		request.setOrder(order);
		request.setProgressBar(progressBar);
		request.setKey(key);
		request.setAdapter(adapter);
		// The bar is only shown here; ButtonTask hides it after the sorted rows are in place.
		progressBar.setVisibility(View.VISIBLE);
	}
}
