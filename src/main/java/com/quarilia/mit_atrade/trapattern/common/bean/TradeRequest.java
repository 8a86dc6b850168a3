package com.quarilia.mit_atrade.trapattern.common.bean;

import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;

/**
 * 列表排序请求：按哪个字段、哪个方向排哪个适配器的列表，以及排序时显示的进度条和排序后显示的方向指示
 */
public class TradeRequest {
	private ImageButton indicator;
	/**
	 * Defaults to 0, so a new request sorts ascending.
	 */
	private int order;
	private ProgressBar progressBar;
	private String key;
	private BaseListAdapter adapter;

	public ImageButton getIndicator() {
		return indicator;
	}

	public void setIndicator(ImageButton indicator) {
		this.indicator = indicator;
	}

	/**
	 * 0 升序，1 降序
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public BaseListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseListAdapter adapter) {
		this.adapter = adapter;
	}
}
