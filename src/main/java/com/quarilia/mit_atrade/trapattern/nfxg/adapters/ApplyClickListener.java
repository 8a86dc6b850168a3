/*
 * Handles a click on the apply cell of a FinancialApplyAdapter row. It reads the row's map from
 * the clicked view's tag, wraps it in a DataRecord and posts message 10008 to the adapter's
 * handler under the key "MAP".
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.os.Message;
import android.view.View;

import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.Map;

final class ApplyClickListener implements View.OnClickListener {
    final FinancialApplyAdapter adapter;

    ApplyClickListener(final FinancialApplyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be a Map; FinancialApplyAdapter sets it just before attaching this
        // listener.
        Map map = (Map) v.getTag();

        //发送消息到handler
        final Message message = adapter.handler.obtainMessage(10008);
        final DataRecord data = new DataRecord();
        data.setMap(map);
        message.getData().putSerializable("MAP", data);
        message.sendToTarget();

    }
}
