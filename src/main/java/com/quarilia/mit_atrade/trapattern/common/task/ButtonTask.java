/*
 * Sorts a copy of an adapter's rows by one numeric field on a background thread, ascending when
 * the request's order is 0 and descending otherwise. On the UI thread it then swaps the sorted
 * rows into the adapter, shows the matching arrow and hides the progress bar. The single
 * TradeRequest passed to execute carries the key, order, adapter, arrow and progress bar.
 */
package com.quarilia.mit_atrade.trapattern.common.task;

import android.os.AsyncTask;
import android.view.View;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.trapattern.common.bean.TradeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 列表的本地排序：后台排好一份副本，完成后换入适配器的列表、刷新，显示方向指示并隐藏进度条
 */
public class ButtonTask extends AsyncTask<TradeRequest, Void, List> {
	/**
	 * Saved in doInBackground for onPostExecute; an AsyncTask instance executes only once, so it
	 * is never overwritten.
	 */
	private TradeRequest request;

	/**
	 * 隐藏全部排序方向指示
	 */
	public static void resetButtons(View[] buttons) {
		for (View button : buttons) {
			button.setVisibility(View.GONE);
		}
	}

	@Override
	protected List doInBackground(TradeRequest... params) {
		request = params[0];
		final String key = request.getKey();
		// The comparison result is multiplied by sign. With values "3" and "10", order 0 gives 3,
		// 10 and any other order gives 10, 3.
		final int sign = request.getOrder() == 0 ? 1 : -1;
		// The sort works on a copy, so the adapter's live list is not reordered off the UI thread.
		List sorted = new ArrayList(request.getAdapter().getDataList());
		Collections.sort(sorted, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				// Values are compared as parsed doubles, not as strings, so "10" sorts after "9".
				return sign * Double.compare(DecimalParser.parseDouble((String) ((Map) a).get(key)),
						DecimalParser.parseDouble((String) ((Map) b).get(key)));
			}
		});
		return sorted;
	}

	@Override
	protected void onPostExecute(List sorted) {
		// The clear and refill happen under the adapter's lock, so code that holds the same lock
		// never sees the list half-filled.
		synchronized (request.getAdapter()) {
			request.getAdapter().getDataList().clear();
			request.getAdapter().getDataList().addAll(sorted);
			request.getAdapter().notifyDataSetChanged();
		}
		request.getIndicator().setImageResource(request.getOrder() == 0 ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
		request.getIndicator().setVisibility(View.VISIBLE);
		request.getProgressBar().setVisibility(View.GONE);
	}
}
