package com.quarilia.mit_atrade.trapattern.common.entity;

/**
 * 某交易模式的当前商品（交易页面据此预选商品）
 */
public class TradeState {
	/**
	 * Stored per trade pattern through TradeConfig.getTradeState; the trade page preselects this
	 * ware.
	 */
	private String wareId;
	private String wareName;

	public void setWareId(String wareId) {
		this.wareId = wareId;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}
}
