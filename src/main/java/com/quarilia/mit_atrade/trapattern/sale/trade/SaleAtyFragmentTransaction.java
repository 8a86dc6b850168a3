/*
 * With an empty loadLists, the base page has no lists to fill.
 */
package com.quarilia.mit_atrade.trapattern.sale.trade;

import com.quarilia.mit_atrade.trapattern.AtyTradeBase;

/**
 * 销售模式的交易页面：该模式没有交易功能，只有标题栏和底部菜单
 */
public class SaleAtyFragmentTransaction extends AtyTradeBase {

	@Override
	protected void loadLists() {
	}
}
