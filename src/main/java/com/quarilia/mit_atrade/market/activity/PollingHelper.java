package com.quarilia.mit_atrade.market.activity;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the K-line screen: the number of deal rows, the period code of each tab of
 * R.array.time_kline, and the placeholder rows of the order book.
 */
final class PollingHelper {
    /** Rows of the deal list (the server sends RcdCnt=12). */
    static final int ROW_COUNT = 12;
    /** One code per tab, in R.array.time_kline order: 分时, 1分, 5分, 15分, 30分, 60分, 日K, 周K, 月K. */
    static final String[] PERIOD_CODES = {"EE", "H", "A", "B", "C", "D", "E", "F", "G"};

    PollingHelper(Handler handler) {
    }

    /** Sell rows from the deepest level down to 卖1, with no price yet. */
    static ArrayList createSellRows(int depth) {
        ArrayList rows = new ArrayList();
        // Deepest level first, e.g. depth 3 gives 卖3, 卖2, 卖1, so 卖1 sits next to the buy rows.
        for (int level = depth; level > 0; --level) {
            rows.add(createRow("卖" + level));
        }
        return rows;
    }

    /** Buy rows from 买1 down to the deepest level, with no price yet. */
    static ArrayList createBuyRows(int depth) {
        ArrayList rows = new ArrayList();
        // Depth 3 gives 买1, 买2, 买3; a depth of 0 or less gives an empty list.
        for (int level = 1; level <= depth; ++level) {
            rows.add(createRow("买" + level));
        }
        return rows;
    }

    /**
     * Each row is a new map, so filling in one level's price leaves the others at "--".
     */
    private static Map createRow(String name) {
        Map row = new HashMap();
        row.put("NAME", name);
        row.put("PRICE", "--");
        row.put("QTY", "--");
        return row;
    }
}
