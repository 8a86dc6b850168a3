/*
 * Base list adapter that holds the caller's list by reference, so changes to that list show after
 * notifyDataSetChanged; subclasses supply getView.
 */
package com.quarilia.mit_atrade.commons.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter extends BaseAdapter {
	public Context context;
	protected ArrayList dataList;

	public BaseListAdapter(Context context, ArrayList dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public ArrayList getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem has no such guard.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
