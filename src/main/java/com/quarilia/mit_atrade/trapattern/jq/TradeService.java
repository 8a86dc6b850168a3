/*
 * Wraps BaseDataQuery.query with the endpoint prefix fixed in the constructor, so each method only
 * picks a function code; all three pass true as the third argument.
 */
package com.quarilia.mit_atrade.trapattern.jq;

import com.quarilia.mit_atrade.request.BaseDataQuery;

import java.util.Map;

/**
 * 即期交易接口（jqAdapter.action）：未成交回报合计、明细分页查询和转让
 */
public class TradeService extends BaseDataQuery {

	public TradeService() {
		super("jqAdapter.action?");
	}

	/**
	 * 转让（MTJQ1003）：WAREID、CONTNO、CONTDATE、PRICE、NUM、BUYORSAL（与合同相反的方向）
	 */
	public Map request(Map<String, String> params) throws Exception {
		return query(params, "MTJQ1003", true);
	}

	/**
	 * 未成交回报合计（MTJQ1001），每个商品一行
	 */
	public Map querySummary(Map params) {
		return query(params, "MTJQ1001", true);
	}

	/**
	 * 未成交回报明细的第PAGENO页（MTJQ1002，页码从1起，每页20条），MSG为总页数
	 */
	public Map queryDetail(Map params) {
		return query(params, "MTJQ1002", true);
	}
}
