/*
 * Wraps one adapter endpoint, passed to the superclass as "otcAdapter.action?", and maps each
 * over-the-counter business call to a fixed interface code. Most query methods pass their params
 * map to the inherited query with the flag true. queryCapital and submitCancel go through the
 * inherited send instead, and the static request passes any code through execute. Callers build
 * the params map themselves and get back whatever Map the inherited call returns.
 */
package com.quarilia.mit_atrade.trapattern.otc;

import com.quarilia.mit_atrade.request.BaseDataQuery;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

import java.util.Map;

/**
 * 场外交易接口：按接口编号发送业务报文，返回响应的Map对象
 */
public class OtcService extends BaseDataQuery {

    private static final String LOG_TAG = Logger.tagOf(OtcService.class);

    /**
     * The endpoint string is fixed here, so every instance addresses the same action.
     */
    public OtcService() {
        super("otcAdapter.action?");
    }

    /**
     * 按接口编号发送请求
     *
     * @param params 业务报文键值对
     * @param method 待调接口
     */
    public static Map request(Map params, String method) {
        // Static, so it needs no instance; the method name is forwarded unchanged to execute.
        return execute(params, method);
    }

    public final Map queryOrderStatus(Map params) {
        return query(params, "MTOTC1020", true);
    }

    public final Map queryWareList(Map params) {
        return query(params, "MTOTC1010", true);
    }

    public final Map queryHoldList(Map params) {
        return query(params, "MTOTC1004", true);
    }

    public final Map queryProducts(Map params) {
        return query(params, "MTOTC1001", true);
    }

    public final Map queryTransList(Map params) {
        return query(params, "MTOTC1005", true);
    }

    public final Map queryMarketInfo(Map params) {
        return query(params, "MTOTC1002", true);
    }

    /**
     * Uses the same interface code, MTOTC1013, as queryEntrustList, so both calls send identical
     * requests for identical params.
     */
    public final Map queryTradeHistory(Map params) {
        return query(params, "MTOTC1013", true);
    }

    /**
     * Goes through send rather than query, as does submitCancel.
     */
    public final Map queryCapital(Map params) {
        return send(params, "MTOTC1015");
    }

    public final Map queryPositionDetail(Map params) {
        return query(params, "MTOTC1202", true);
    }

    public final Map queryDealDetail(Map params) {
        return query(params, "MTOTC1012", true);
    }

    public final Map queryEntrustList(Map params) {
        return query(params, "MTOTC1013", true);
    }

    public final Map submitCancel(Map params) {
        return send(params, "MTOTC1014");
    }

    public final Map queryStockInfo(Map params) {
        return query(params, "MTOTC1011", true);
    }

    public final Map queryFundAccount(Map params) {
        return query(params, "MTOTC1006", true);
    }
}
