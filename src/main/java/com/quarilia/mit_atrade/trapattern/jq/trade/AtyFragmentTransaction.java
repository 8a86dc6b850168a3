/*
 * Shows the spot trade page as a single PreOrdersFragment added into the trade_pages container,
 * with the base class's tab strip hidden; all list loading is left to the fragment.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.view.View;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.trapattern.AtyTradeBase;

/**
 * 即期交易页面：未成交回报（PreOrdersFragment，明细/合计、排序、分页、转让）
 */
public class AtyFragmentTransaction extends AtyTradeBase {

	PreOrdersFragment preOrders;

	@Override
	protected void initViews() {
		super.initViews();
		tabs.setVisibility(View.GONE);
		preOrders = PreOrdersFragment.newInstance();
		// 页面可见后init()才加载数据
		preOrders.setUserVisibleHint(true);
		getSupportFragmentManager().beginTransaction().add(R.id.trade_pages, preOrders).commit();
	}

	/**
	 * PreOrdersFragment自己加载
	 */
	@Override
	protected void loadLists() {
	}
}
