/*
 * Wraps a fixed set of service codes as one-line calls onto the query method inherited from
 * BaseDataQuery. The constructor gives the parent a path that ends in a question mark. Each
 * requestMttzp method passes the caller's parameter map, its own code string and a true flag to
 * query, and returns the Map that query produces. This class holds no state beyond the log tag, so
 * the methods can be called in any order.
 */
package com.quarilia.mit_atrade.trapattern.tzp;

import com.quarilia.mit_atrade.request.BaseDataQuery;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

import java.util.Map;

/**
 * tzp 业务请求类
 * 通过调用本类方法进行数据请求
 */
public class TzpRequest extends BaseDataQuery {

    /**
     * Log tag built from this class through Logger.tagOf.
     */
    private static final String TAG = Logger.tagOf(TzpRequest.class);

    public TzpRequest() {

        // The parent receives this path once, and every request method below goes through the
        // parent's query, so they all share it.
        super("tzpAdapter.action?");
    }

    /**
     * MTTZP1013
     */
    public final Map requestMttzp1013(Map param) {

        // The code string is the only thing that differs between the sixteen request methods. The
        // param map is passed on as given, and the third argument is true in every one of them.
        return query(param, "MTTZP1013", true);
    }

    /**
     * MTTZP1011
     */
    public final Map requestMttzp1011(Map param) {

        return query(param, "MTTZP1011", true);
    }

    /**
     * MTTZP1010
     */
    public final Map requestMttzp1010(Map param) {

        return query(param, "MTTZP1010", true);
    }

    /**
     * MTTZP1008
     */
    public final Map requestMttzp1008(Map param) {

        return query(param, "MTTZP1008", true);
    }

    /**
     * MTTZP1005
     */
    public final Map requestMttzp1005(Map param) {

        return query(param, "MTTZP1005", true);
    }

    /**
     * MTTZP1009
     */
    public final Map requestMttzp1009(Map param) {

        return query(param, "MTTZP1009", true);
    }

    /**
     * MTTZP1006
     */
    public final Map requestMttzp1006(Map param) {

        return query(param, "MTTZP1006", true);
    }

    /**
     * MTTZP1007
     */
    public final Map requestMttzp1007(Map param) {

        return query(param, "MTTZP1007", true);
    }

    /**
     * MTTZP1001
     */
    public final Map requestMttzp1001(Map param) {

        return query(param, "MTTZP1001", true);
    }

    /**
     * MTTZP1002
     */
    public final Map requestMttzp1002(Map param) {

        return query(param, "MTTZP1002", true);
    }

    /**
     * MTTZP1003
     */
    public final Map requestMttzp1003(Map param) {

        return query(param, "MTTZP1003", true);
    }

    /**
     * MTTZP1012
     */
    public final Map requestMttzp1012(Map param) {

        return query(param, "MTTZP1012", true);
    }

    /**
     * MTTZP1021
     */
    public final Map requestMttzp1021(Map param) {

        return query(param, "MTTZP1021", true);
    }

    /**
     * MTTZP1022
     */
    public final Map requestMttzp1022(Map param) {

        return query(param, "MTTZP1022", true);
    }

    /**
     * MTTZP1020
     */
    public final Map requestMttzp1020(Map param) {

        return query(param, "MTTZP1020", true);
    }

    /**
     * MTTZP1019
     */
    public final Map requestMttzp1019(Map param) {

        return query(param, "MTTZP1019", true);
    }
}
