/*
 * Closes one OTC holding at market price. onCreate reads the holding row from the intent's
 * DataRecord and shows it by borrowing row 0 from SimpleOwnCollectAdapter. On confirm, four of the
 * holding's fields are copied into the OTC account parameters and MTOTC1016 is sent in the
 * background. Any MSG is toasted, and the page finishes only on success.
 */
package com.quarilia.mit_atrade.trapattern.otc.trade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.activity.AtyBase;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.trapattern.AtyTradeBase;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;
import com.quarilia.mit_atrade.trapattern.otc.OtcService;
import com.quarilia.mit_atrade.trapattern.otc.adapter.SimpleOwnCollectAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 市价平仓：显示持仓（Intent的"OtcEntyProduct"），确认后经OtcService.request发出平仓（MTOTC1016）
 */
public class OtcAtyTransMarketCP extends AtyBase implements View.OnClickListener {

    /**
     * Row map of the holding, set in onCreate before any click can arrive.
     */
    Map product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otc_trade_market_close);
        product = ((DataRecord) getIntent().getSerializableExtra("OtcEntyProduct")).getData();
        ((TextView) findViewById(R.id.txtTitle)).setText("市价平仓");
        findViewById(R.id.ibtnSet).setVisibility(View.GONE);
        findViewById(R.id.ibtnBack).setOnClickListener(this);
        findViewById(R.id.btnMarketClose).setOnClickListener(this);
        ArrayList rows = new ArrayList();
        rows.add(product);
        LinearLayout layout = (LinearLayout) findViewById(R.id.otc_market_close_product);
        // A one-item list lets the adapter build its row view straight into the layout, with no
        // ListView involved.
        layout.addView(new SimpleOwnCollectAdapter(this, rows).getView(0, null, layout));
    }

    @Override
    public void onClick(View v) {
        // This listener is set only on the back and close buttons, so anything other than back
        // sends the close order.
        if (v.getId() == R.id.ibtnBack) {
            finish();
            return;
        }
        final Map params = AtyTradeBase.account(TradePattern.OTC);
        // The holding's BUILD_NO, WARE_ID, BUY_SALE and HOLD_NUM are copied unchanged into the
        // request.
        params.put("BUILD_NO", product.get("BUILD_NO"));
        params.put("WARE_ID", product.get("WARE_ID"));
        params.put("BUY_SALE", product.get("BUY_SALE"));
        params.put("HOLD_NUM", product.get("HOLD_NUM"));
        new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... p) {
                return OtcService.request(params, "MTOTC1016");
            }

            @Override
            protected void onPostExecute(Map result) {
                // The message shows on both success and failure, but the page stays open after a
                // failure so the close can be tried again.
                if (CommonUtils.hasMessage(result)) {
                    Toast.makeText(OtcAtyTransMarketCP.this, result.get("MSG").toString(), Toast.LENGTH_SHORT).show();
                }
                if (CommonUtils.isSuccess(result)) {
                    finish();
                }
            }
        }.execute();
    }
}
