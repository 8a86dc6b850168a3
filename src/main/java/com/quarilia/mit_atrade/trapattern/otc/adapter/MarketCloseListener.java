/*
 * Opens the market close-position screen for one holding row when its button is clicked, passing
 * that row's data along.
 */
package com.quarilia.mit_atrade.trapattern.otc.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;
import com.quarilia.mit_atrade.trapattern.otc.trade.OtcAtyTransMarketCP;

import java.util.Map;

/**
 * 市价平仓按钮：携带当前持仓数据打开平仓页面
 */
final class MarketCloseListener implements View.OnClickListener {

    final OwnCollectAdapter adapter;

    final Map item;

    MarketCloseListener(OwnCollectAdapter ownCollectAdapter, Map map) {
    	adapter = ownCollectAdapter;
        item = map;
    }

    @Override
    public final void onClick(View view) {
        // The row Map is loaded into a DataRecord and stored under the key "OtcEntyProduct", so
        // the receiving activity must read it with the same key.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(adapter.context, OtcAtyTransMarketCP.class);
        DataRecord dataRecord = new DataRecord();
        dataRecord.loadFrom(item);
        bundle.putSerializable("OtcEntyProduct", dataRecord);
        intent.putExtras(bundle);
        adapter.context.startActivity(intent);
    }
}
