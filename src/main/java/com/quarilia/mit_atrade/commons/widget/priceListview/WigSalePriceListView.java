/*
 * Price table identical to WigPriceListView in drawing and sorting; only its column keys and
 * definitions come from the Change columns of the trade config.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview;

import android.content.Context;
import android.util.AttributeSet;

import com.quarilia.mit_atrade.ATradeApp;

import java.util.List;

/**
 * 销售行情表（列配置取 TradeConfig 的 Change 列）
 */
public class WigSalePriceListView extends WigPriceListView {

	public WigSalePriceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List getColumnKeys() {
		return ATradeApp.tradeConfig.getChangeColumnKeys();
	}

	@Override
	protected List getColumnDefs() {
		return ATradeApp.tradeConfig.getChangeColumnDefs();
	}
}
