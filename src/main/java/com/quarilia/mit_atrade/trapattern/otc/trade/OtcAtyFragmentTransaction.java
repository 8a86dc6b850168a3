/*
 * Shows the OTC trade page with two lists, holdings and deals, and fills each through its own
 * ListLoadTask that calls OtcService with account().
 */
package com.quarilia.mit_atrade.trapattern.otc.trade;

import com.quarilia.mit_atrade.trapattern.AtyTradeBase;
import com.quarilia.mit_atrade.trapattern.common.task.ListLoadTask;
import com.quarilia.mit_atrade.trapattern.otc.OtcService;
import com.quarilia.mit_atrade.trapattern.otc.adapter.DealListAdapter;
import com.quarilia.mit_atrade.trapattern.otc.adapter.OwnCollectAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 场外交易页面：持仓（市价平仓按钮打开OtcAtyTransMarketCP）、成交
 */
public class OtcAtyFragmentTransaction extends AtyTradeBase {

    /**
     * One service instance is shared by both loads.
     */
    final OtcService service = new OtcService();

    OwnCollectAdapter ownCollectAdapter;
    DealListAdapter dealListAdapter;

    @Override
    protected void initViews() {
        super.initViews();
        addList("持仓", ownCollectAdapter = new OwnCollectAdapter(this, new ArrayList()));
        addList("成交", dealListAdapter = new DealListAdapter(this, new ArrayList()));
    }

    @Override
    protected void loadLists() {
        // The two loads are independent; each writes only to its own adapter, and a failure in one
        // leaves the other list intact.
        new ListLoadTask(ownCollectAdapter) {
            protected Map load() { return service.queryHoldList(account()); }
        }.execute();
        new ListLoadTask(dealListAdapter) {
            protected Map load() { return service.queryTransList(account()); }
        }.execute();
    }
}
