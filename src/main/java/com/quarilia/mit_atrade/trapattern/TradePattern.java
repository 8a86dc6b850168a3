package com.quarilia.mit_atrade.trapattern;

import com.quarilia.mit_atrade.ATradeApp;

/**
 * 交易模式；名称即偏好键和市场状态键
 */
public enum TradePattern {
	/**
	 * Renaming a constant changes the keys under which its saved settings and market state are
	 * read.
	 */
	JQ, OTC, TZP, NFXG, SALE;

	/**
	 * 当前交易模式名称
	 */
	public static String getType() {
		return ATradeApp.tradePattern.name();
	}
}
