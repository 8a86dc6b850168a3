/*
 * Runs a subclass's load() off the UI thread. On the UI thread, when CommonUtils.isSuccess accepts
 * the response, it replaces the adapter's rows with the response's DATAS list; otherwise it shows
 * MSG as a short toast if there is one. Subclasses only supply load().
 */
package com.quarilia.mit_atrade.trapattern.common.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 交易列表的后台加载：load()经该模式的请求类查询，应答成功时以DATAS替换适配器的列表，否则提示应答的MSG
 */
public abstract class ListLoadTask extends AsyncTask<Void, Void, Map> {
	private final BaseListAdapter adapter;

	protected ListLoadTask(BaseListAdapter adapter) {
		this.adapter = adapter;
	}

	protected abstract Map load();

	@Override
	protected Map doInBackground(Void... params) {
		return load();
	}

	@Override
	protected void onPostExecute(Map result) {
		if (CommonUtils.isSuccess(result)) {
			// A successful response must carry a List under DATAS; the old rows are cleared before
			// it is added.
			adapter.getDataList().clear();
			adapter.getDataList().addAll((List) result.get("DATAS"));
			adapter.notifyDataSetChanged();
		} else if (CommonUtils.hasMessage(result)) {
			Toast.makeText(adapter.context, result.get("MSG").toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
