/*
 * Fills each row of a trade-result list from a Map of string fields, reusing inflated rows through
 * a holder stored as the view tag. getView inflates the row layout once per new view and caches
 * its fourteen TextViews, then writes each field through CommonUtils.showText with a colour and a
 * style. Buy/sell direction, the open/close flag and the sign of FLAT_DIFF choose the colours or
 * labels. The commission, open-order number and open date fall back to "--" when MapUtil.hasValue
 * reports no value.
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
 * 成交查询自定义Adapter
 */
public final class DealListAdapter extends BaseListAdapter {

    /**
     * The list is handed to BaseListAdapter, and getView reads its entries back through getItem as
     * Maps.
     */
    public DealListAdapter(Activity context, ArrayList resultList) {
        super(context, resultList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once. The holder is then stored as the tag so later binds skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root the inflater attaches nothing, and layout parameters declared on
            // the row's root element are not kept.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.otc_trade_deal_list_item, null);
            holder.wareName = (TextView) convertView.findViewById(R.id.txtWareName);
            holder.wareId = (TextView) convertView.findViewById(R.id.txtWareId);
            holder.timeTrans = (TextView) convertView.findViewById(R.id.txtTimeTrans);
            holder.transType = (TextView) convertView.findViewById(R.id.txtTransType);
            holder.buildFlat = (TextView) convertView.findViewById(R.id.txtBuildFlat);
            holder.buildPrice = (TextView) convertView.findViewById(R.id.txtBuildPrice);
            holder.transNum = (TextView) convertView.findViewById(R.id.txtTransNum);
            holder.flatPrice = (TextView) convertView.findViewById(R.id.txtFlatPrice);
            holder.flatDiff = (TextView) convertView.findViewById(R.id.txtFlatDiff);
            holder.transNo = (TextView) convertView.findViewById(R.id.txtTransNo);
            holder.tradeComm = (TextView) convertView.findViewById(R.id.txtTradeComm);
            holder.orderNo = (TextView) convertView.findViewById(R.id.txtOrderNo);
            holder.buildNo = (TextView) convertView.findViewById(R.id.txtBuildNo);
            holder.buildDate = (TextView) convertView.findViewById(R.id.txtBuildDate);
            convertView.setTag(holder);
        } else {
            // A recycled view must come from this adapter, since the tag is cast straight to this
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Each entry must be a Map whose values are Strings; the casts below throw
        // ClassCastException otherwise.
        Map item = (Map) getItem(position);

        if (item != null) {
            // Unguarded fields such as WARE_ID, WARE_NAME, TIME_TRANS, BUY_SALE, BUILD_FLAT,
            // BUILD_PRICE, TRANS_NUM, FLAT_DIFF, TRANS_NO and ORDER_NO must be present, because
            // calling toString on a missing value throws NullPointerException.
            CommonUtils.showText(holder.wareId, CommonUtils.COLOR_NORMAL, ((String) item.get("WARE_ID")).toString(), CommonUtils.STYLE_TEXT);
            CommonUtils.showText(holder.wareName, CommonUtils.COLOR_NORMAL, ((String) item.get("WARE_NAME")).toString(), CommonUtils.STYLE_TEXT);
            CommonUtils.showText(holder.timeTrans, CommonUtils.COLOR_TIME, ((String) item.get("TIME_TRANS")).toString(), CommonUtils.STYLE_TEXT);

            // 买卖方向：1买，其余为卖
            if ("1".equals(((String) item.get("BUY_SALE")).toString())) {
                CommonUtils.showText(holder.transType, CommonUtils.COLOR_RISE, context.getResources().getString(R.string.otc_open_position_buy), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.transType, CommonUtils.COLOR_FALL, context.getResources().getString(R.string.otc_open_position_sell), CommonUtils.STYLE_TEXT);
            }

            // 建平标志：1建仓，其余为平仓
            if ("1".equals(((String) item.get("BUILD_FLAT")).toString())) {
                CommonUtils.showText(holder.buildFlat, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_jc), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.buildFlat, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_pc), CommonUtils.STYLE_TEXT);
            }
            CommonUtils.showText(holder.buildPrice, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatPrice(((String)item.get("BUILD_PRICE")).toString(), 2), CommonUtils.STYLE_TEXT);
            CommonUtils.showText(holder.transNum, CommonUtils.COLOR_NORMAL, ((String) item.get("TRANS_NUM")).toString(), CommonUtils.STYLE_NUMBER);
            // Unlike BUILD_PRICE, concatenation with "" turns a missing FLAT_PRICE into the text
            // "null" instead of throwing, and that text is what formatPrice receives.
            CommonUtils.showText(holder.flatPrice, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatPrice("" + (String) item.get("FLAT_PRICE"), 2), CommonUtils.STYLE_TEXT);
            // Only the exact text "0.0" counts as zero here and keeps the normal colour. "12.5"
            // parses above 0 and takes the rise colour. "-3", "0" and "0.00" fail the string match
            // and are not above 0, so they take the fall colour.
            if ("0.0".equals(((String) item.get("FLAT_DIFF")).toString())) {
                CommonUtils.showText(holder.flatDiff, CommonUtils.COLOR_NORMAL, NumberUtil.DecimalParser.formatPrice(((String) item.get("FLAT_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            } else if (NumberUtil.DecimalParser.toDouble(((String) item.get("FLAT_DIFF")).toString())>0) {
                CommonUtils.showText(holder.flatDiff, CommonUtils.COLOR_RISE, NumberUtil.DecimalParser.formatPrice(((String) item.get("FLAT_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.flatDiff, CommonUtils.COLOR_FALL, NumberUtil.DecimalParser.formatPrice(((String) item.get("FLAT_DIFF")).toString(), 2), CommonUtils.STYLE_TEXT);
            }
            // TRANS_NO and ORDER_NO use a fixed label written in the code, while the commission,
            // open-order number and open date take their labels from string resources.
            CommonUtils.showText(holder.transNo, CommonUtils.COLOR_NORMAL, "成交单号：" + ((String) item.get("TRANS_NO")).toString(), CommonUtils.STYLE_TEXT);
            // A missing TRADE_COMM shows "--", like BUILD_NO and BUILD_DATE below.
            if (MapUtil.hasValue(item, "TRADE_COMM")) {
                CommonUtils.showText(holder.tradeComm, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_sxf) + "：" + NumberUtil.DecimalParser.formatAmount(((String) item.get("TRADE_COMM")).toString(), 2), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.tradeComm, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_sxf) + "：--", CommonUtils.STYLE_TEXT);
            }
            // ORDER_NO has no hasValue guard, unlike the two fields below, so it must be present.
            CommonUtils.showText(holder.orderNo, CommonUtils.COLOR_NORMAL, "委托单号：" + ((String) item.get("ORDER_NO")).toString(), CommonUtils.STYLE_TEXT);
            if (MapUtil.hasValue(item, "BUILD_NO")) {
                CommonUtils.showText(holder.buildNo, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_jcdh) + "：" + ((String) item.get("BUILD_NO")).toString(), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.buildNo, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_jcdh) + "：--", CommonUtils.STYLE_TEXT);
            }
            if (MapUtil.hasValue(item, "BUILD_DATE")) {
                CommonUtils.showText(holder.buildDate, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_jcrq) + "：" + ((String) item.get("BUILD_DATE")).toString(), CommonUtils.STYLE_TEXT);
            } else {
                CommonUtils.showText(holder.buildDate, CommonUtils.COLOR_NORMAL, context.getResources().getString(R.string.otc_jcrq) + "：--", CommonUtils.STYLE_TEXT);
            }
        }

        return convertView;
    }

    /**
     * 列表项控件持有者
     */
    private static final class ViewHolder {
        /**
         * Each field is set once when the row is inflated and is read on every later bind of that
         * recycled row.
         */
        TextView wareName;
        TextView wareId;
        TextView timeTrans;
        TextView transType;
        TextView buildFlat;
        TextView buildPrice;
        TextView transNum;
        TextView flatPrice;
        TextView flatDiff;
        TextView transNo;
        TextView tradeComm;
        TextView orderNo;
        TextView buildNo;
        TextView buildDate;
    }

}
