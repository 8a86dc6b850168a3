/*
 * Builds the tzp trade page as seven lists on the base class, each filled by its own ListLoadTask
 * that calls one TzpRequest method with account(). Rows of each list come from the DATAS of its
 * own response, so one failing query leaves only that list unchanged.
 */
package com.quarilia.mit_atrade.trapattern.tzp.trade;

import com.quarilia.mit_atrade.trapattern.AtyTradeBase;
import com.quarilia.mit_atrade.trapattern.common.task.ListLoadTask;
import com.quarilia.mit_atrade.trapattern.tzp.TzpRequest;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.ApplyOrderDetailAdapter;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.ApplyQueryAdapter;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.DealDetailAdapter;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.DisOrderAdapter;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.HisDealAdapter;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.HisOrderAdapter;
import com.quarilia.mit_atrade.trapattern.tzp.adapter.OrderDetailAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * tzp交易页面：持仓、当日成交、历史成交、历史委托、申购查询、申购委托、配号中签
 */
public class TzpAtyFragmentTransaction extends AtyTradeBase {

    /**
     * One request instance is shared by all seven loads.
     */
    final TzpRequest request = new TzpRequest();

    OrderDetailAdapter orderDetailAdapter;
    DealDetailAdapter dealDetailAdapter;
    HisDealAdapter hisDealAdapter;
    HisOrderAdapter hisOrderAdapter;
    ApplyQueryAdapter applyQueryAdapter;
    ApplyOrderDetailAdapter applyOrderDetailAdapter;
    DisOrderAdapter disOrderAdapter;

    @Override
    protected void initViews() {
        super.initViews();
        addList("持仓", orderDetailAdapter = new OrderDetailAdapter(this, new ArrayList()));
        addList("当日成交", dealDetailAdapter = new DealDetailAdapter(this, new ArrayList()));
        addList("历史成交", hisDealAdapter = new HisDealAdapter(this, new ArrayList()));
        addList("历史委托", hisOrderAdapter = new HisOrderAdapter(this, new ArrayList()));
        addList("申购查询", applyQueryAdapter = new ApplyQueryAdapter(this, new ArrayList()));
        addList("申购委托", applyOrderDetailAdapter = new ApplyOrderDetailAdapter(this, new ArrayList()));
        addList("配号中签", disOrderAdapter = new DisOrderAdapter(this, new ArrayList()));
    }

    @Override
    protected void loadLists() {
        // AsyncTask.execute uses a serial executor on current Android, so these seven queries run
        // one after another in this order, and a slow query delays the ones after it.
        new ListLoadTask(orderDetailAdapter) {
            protected Map load() { return request.requestMttzp1001(account()); }
        }.execute();
        new ListLoadTask(dealDetailAdapter) {
            protected Map load() { return request.requestMttzp1005(account()); }
        }.execute();
        new ListLoadTask(hisDealAdapter) {
            protected Map load() { return request.requestMttzp1012(account()); }
        }.execute();
        new ListLoadTask(hisOrderAdapter) {
            protected Map load() { return request.requestMttzp1013(account()); }
        }.execute();
        new ListLoadTask(applyQueryAdapter) {
            protected Map load() { return request.requestMttzp1019(account()); }
        }.execute();
        new ListLoadTask(applyOrderDetailAdapter) {
            protected Map load() { return request.requestMttzp1020(account()); }
        }.execute();
        new ListLoadTask(disOrderAdapter) {
            protected Map load() { return request.requestMttzp1021(account()); }
        }.execute();
    }
}
