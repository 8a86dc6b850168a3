/*
 * Binds each holding row of a list to a layout with nine text fields and a close-position button,
 * reusing rows through a holder stored as the view tag. getView inflates and caches the views for
 * new rows, then writes the item Map's string values through CommonUtils.showText. The direction
 * and the sign of HOLD_DIFF choose the colours. Each bind attaches a fresh MarketCloseListener for
 * that row's Map, and the listener uses this adapter's context to open the close screen.
 */
package com.quarilia.mit_atrade.trapattern.otc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.NumberUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 自选商品持仓自定义Adapter
 */
public final class OwnCollectAdapter extends BaseListAdapter {

    public OwnCollectAdapter(Activity context, ArrayList resultList) {
        super(context, resultList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a new row is inflated. Recycled rows reuse the holder
        // stored as the tag, which must be this adapter's ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.otc_trade_own_collect_item, null);
            holder.wareName = (TextView) convertView.findViewById(R.id.txtWareName);
            holder.wareId = (TextView) convertView.findViewById(R.id.txtWareId);
            holder.transType = (TextView) convertView.findViewById(R.id.txtTransType);
            holder.holdNum = (TextView) convertView.findViewById(R.id.txtHoldNum);
            holder.countPrice = (TextView) convertView.findViewById(R.id.txtCountPrice);
            holder.lossPrice = (TextView) convertView.findViewById(R.id.txtLossPrice);
            holder.buildPrice = (TextView) convertView.findViewById(R.id.txtBuildPrice);
            holder.holdPrice = (TextView) convertView.findViewById(R.id.txtHoldPrice);
            holder.tradeBail = (TextView) convertView.findViewById(R.id.txtTradeBail);
            holder.closeButton = (Button) convertView.findViewById(R.id.btnMarketClosePosition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns the list entry as an Object that is cast to a Map, and a null entry
        // skips all binding.
        Map item = (Map) getItem(position);

        if (item != null) {
            // WARE_ID, WARE_NAME and BUY_SALE are written only when MapUtil.hasValue accepts them.
            // A BUY_SALE of "1" shows the buy label in the rise colour, and any other value shows
            // the sell label in the fall colour.
            if (MapUtil.hasValue(item, "WARE_ID")) {
                CommonUtils.showText(holder.wareId, CommonUtils.COLOR_NORMAL, ((String) item.get("WARE_ID")).toString(), CommonUtils.STYLE_TEXT);
            }
            if (MapUtil.hasValue(item, "WARE_NAME")) {
                CommonUtils.showText(holder.wareName, CommonUtils.COLOR_NORMAL, ((String) item.get("WARE_NAME")).toString(), CommonUtils.STYLE_TEXT);
            }
            if (MapUtil.hasValue(item, "BUY_SALE")) {
                if ("1".equals(((String) item.get("BUY_SALE")).toString())) {
                    CommonUtils.showText(holder.transType, CommonUtils.COLOR_RISE, context.getResources().getString(R.string.otc_open_position_buy), CommonUtils.STYLE_TEXT);
                } else {
                    CommonUtils.showText(holder.transType, CommonUtils.COLOR_FALL, context.getResources().getString(R.string.otc_open_position_sell), CommonUtils.STYLE_TEXT);
                }
            }
            // The remaining fields have no guard and must be present as Strings, because a missing
            // one makes toString throw NullPointerException.
            CommonUtils.showText(holder.holdNum, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatAmount(((String)item.get("HOLD_NUM")).toString(), 2), CommonUtils.STYLE_NUMBER);
            CommonUtils.showText(holder.countPrice, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatPrice(((String)item.get("COUNT_PRICE")).toString(), 2), CommonUtils.STYLE_TEXT);
            // Double.valueOf throws NumberFormatException on non-numeric text. "5.2" takes the
            // rise colour, while "0" and "-1.5" are not above 0 and take the fall colour.
            if (Double.valueOf(((String) item.get("HOLD_DIFF")).toString()) > 0) {
                CommonUtils.showText(holder.lossPrice, CommonUtils.COLOR_RISE, NumberUtil.DecimalParser.formatPrice(((String) item.get("HOLD_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.lossPrice, CommonUtils.COLOR_FALL, NumberUtil.DecimalParser.formatPrice(((String) item.get("HOLD_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            }
            CommonUtils.showText(holder.buildPrice, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_jjj) + ":"+NumberUtil.DecimalParser.formatPrice(((String) item.get("BUILD_PRICE")).toString(), 2), CommonUtils.STYLE_TEXT);
            CommonUtils.showText(holder.holdPrice, CommonUtils.COLOR_NORMAL, "持均价：" + NumberUtil.DecimalParser.formatPrice(((String) item.get("HOLD_PRICE")).toString(), 2), CommonUtils.STYLE_TEXT);
            CommonUtils.showText(holder.tradeBail, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_zydj) + ":"+NumberUtil.DecimalParser.formatAmount(((String) item.get("TRADE_BAIL")).toString(), 2), CommonUtils.STYLE_TEXT);
            // A new listener is set on every bind because a recycled button would otherwise still
            // hold the Map of the row it showed before; setOnClickListener replaces the old one.
            holder.closeButton.setOnClickListener(new MarketCloseListener(this,item));
        }

        return convertView;
    }

    /**
     * 列表项控件持有者
     */
    private static final class ViewHolder {
        /**
         * Holds the looked-up views so that binding a recycled row skips findViewById.
         */
        TextView wareName;
        TextView wareId;
        TextView transType;
        TextView holdNum;
        TextView countPrice;
        TextView lossPrice;
        TextView buildPrice;
        TextView holdPrice;
        TextView tradeBail;
        Button closeButton;
    }
}
