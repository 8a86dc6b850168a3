/*
 * Price table that reuses all the drawing of WigPriceListView and only swaps the column source to
 * the Futures keys and definitions in the app's trade config.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview;

import android.content.Context;
import android.util.AttributeSet;

import com.quarilia.mit_atrade.ATradeApp;

import java.util.List;

/**
 * OTC 行情表（列配置取 TradeConfig 的 Futures 列）
 */
public class WigOTCPriceListView extends WigPriceListView {

	public WigOTCPriceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List getColumnKeys() {
		return ATradeApp.tradeConfig.getFuturesColumnKeys();
	}

	@Override
	protected List getColumnDefs() {
		return ATradeApp.tradeConfig.getFuturesColumnDefs();
	}
}
