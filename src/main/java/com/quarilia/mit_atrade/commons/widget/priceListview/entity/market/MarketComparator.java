/*
 * Sorts EntyMarket rows by the field of one table column, read from the owner's column definitions
 * at sortId * 3. Descending order just negates the ascending result.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview.entity.market;

import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;

import java.util.Comparator;

/**
 * 按表头列对应的行情字段做本地数值排序，非数字按 0 计
 */
final class MarketComparator implements Comparator {
	private final String key;
	private final boolean isDesc;

	MarketComparator(MarketList owner, int sortId, boolean isDesc) {
		this.key = (String) owner.getColumnDefs().get(sortId * 3);
		this.isDesc = isDesc;
	}

	@Override
	public int compare(Object a, Object b) {
		int result = Double.compare(valueOf((EntyMarket) a), valueOf((EntyMarket) b));
		return isDesc ? -result : result;
	}

	private double valueOf(EntyMarket market) {
		String value = (String) market.getData().get(key);
		// Non-numeric text counts as 0. Ascending, 3.5 against abc gives 1; descending gives -1,
		// so 3.5 comes first.
		return DecimalParser.isNumeric(value) ? DecimalParser.toDouble(value).doubleValue() : 0;
	}
}
