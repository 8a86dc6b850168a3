package com.quarilia.mit_atrade.trapattern.common.bean;

/**
 * 交易账户（交易员编号和交易密码）；没有登录功能，由TradeConfig.getTrader按模式创建空账户
 */
public class TradeAccount {
	/**
	 * There are no setters here, so both values stay "" and are never null.
	 */
	private String traderId = "";
	private String tradePwd = "";

	public String getTraderId() {
		return traderId;
	}

	public String getTradePwd() {
		return tradePwd;
	}
}
