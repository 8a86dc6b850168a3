/*
 * Binds holding rows to a compact layout with six text fields and no button, following the same
 * bind steps as OwnCollectAdapter. New rows are inflated and their views cached in a holder stored
 * as the view tag. Each bind then writes the item Map's strings through CommonUtils.showText, with
 * the direction and the sign of HOLD_DIFF choosing the rise or fall colour.
 */
package com.quarilia.mit_atrade.trapattern.otc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.NumberUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 自选商品持仓简单自定义Adapter
 */
public final class SimpleOwnCollectAdapter extends BaseListAdapter {

    public SimpleOwnCollectAdapter(Activity context, ArrayList resultList) {
        super(context, resultList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The findViewById lookups happen only on a fresh inflation, and the holder kept as the
        // tag serves all later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.otc_trade_own_collect_item_simple, null);
            holder.wareName = (TextView) convertView.findViewById(R.id.txtWareName);
            holder.wareId = (TextView) convertView.findViewById(R.id.txtWareId);
            holder.transType = (TextView) convertView.findViewById(R.id.txtTransType);
            holder.holdNum = (TextView) convertView.findViewById(R.id.txtHoldNum);
            holder.countPrice = (TextView) convertView.findViewById(R.id.txtCountPrice);
            holder.lossPrice = (TextView) convertView.findViewById(R.id.txtLossPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map item = (Map) getItem(position);

        if (item != null) {
            // Guarded fields are skipped when MapUtil.hasValue rejects them. For BUY_SALE, only
            // "1" reads as buy and takes the rise colour.
            if (MapUtil.hasValue(item, "WARE_ID")) {
                CommonUtils.showText(holder.wareId, CommonUtils.COLOR_NORMAL, ((String) item.get("WARE_ID")).toString(), CommonUtils.STYLE_TEXT);
            }
            if (MapUtil.hasValue(item, "WARE_NAME")) {
                CommonUtils.showText(holder.wareName, CommonUtils.COLOR_NORMAL, ((String) item.get("WARE_NAME")).toString(), CommonUtils.STYLE_TEXT);
            }
            if (MapUtil.hasValue(item, "BUY_SALE")) {
                if ("1".equals(((String)item.get("BUY_SALE")).toString())) {
                    CommonUtils.showText(holder.transType, CommonUtils.COLOR_RISE, context.getResources().getString(R.string.otc_open_position_buy), CommonUtils.STYLE_TEXT);
                } else {
                    CommonUtils.showText(holder.transType, CommonUtils.COLOR_FALL, context.getResources().getString(R.string.otc_open_position_sell), CommonUtils.STYLE_TEXT);
                }
            }
            // HOLD_NUM, COUNT_PRICE and HOLD_DIFF have no guard, so each must be a non-null String
            // or toString throws NullPointerException.
            CommonUtils.showText(holder.holdNum, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatAmount(((String)item.get("HOLD_NUM")).toString(), 2), CommonUtils.STYLE_NUMBER);
            CommonUtils.showText(holder.countPrice, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatPrice(((String)item.get("COUNT_PRICE")).toString(), 2), CommonUtils.STYLE_TEXT);
            // A HOLD_DIFF of "3" exceeds 0 and shows in the rise colour, while "0" or "-2.1" shows
            // in the fall colour. Non-numeric text makes Double.valueOf throw
            // NumberFormatException.
            if (Double.valueOf(((String)item.get("HOLD_DIFF")).toString())>0) {
                CommonUtils.showText(holder.lossPrice, CommonUtils.COLOR_RISE, NumberUtil.DecimalParser.formatPrice(((String) item.get("HOLD_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.lossPrice, CommonUtils.COLOR_FALL, NumberUtil.DecimalParser.formatPrice(((String) item.get("HOLD_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            }
        }

        return convertView;
    }

    /**
     * 列表项控件持有者
     */
    private static final class ViewHolder {
        /**
         * Caches the six views of one row so that rebinding avoids repeated lookups.
         */
        TextView wareName;
        TextView wareId;
        TextView transType;
        TextView holdNum;
        TextView countPrice;
        TextView lossPrice;
    }

}
