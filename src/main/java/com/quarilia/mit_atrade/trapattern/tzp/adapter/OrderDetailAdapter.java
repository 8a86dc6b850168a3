/*
 * Fills rows of tzp_trade_order_detail_list_item with holding details: ware code and name,
 * remaining amount, sellable quantity, cost and latest price, buy-sell profit and loss, and market
 * value. getView inflates each position once, keeps the row in viewCache and returns the cached
 * View on later calls. It then rewrites each field whose key is present. All numeric fields pass
 * through DecimalParser.format with 2. BSFLOAT additionally sets the text colour from the sign of
 * its parsed value.
 */
package com.quarilia.mit_atrade.trapattern.tzp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订单详情查询填充数据的适配器
 */
public final class OrderDetailAdapter extends BaseListAdapter {

    /**
     * Holds one row View per list position. It is filled in getView and never cleared here.
     */
    private SparseArray viewCache = new SparseArray();

    public OrderDetailAdapter(Context context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (viewCache.get(position) == null) {

            holder = new ViewHolder();

            // Assumes context is an Activity. The constructor takes a Context, so passing anything
            // else fails with ClassCastException at this cast.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_order_detail_list_item, null);

            holder.wareId = (TextView) view.findViewById(R.id.tv_wrae_id);
            holder.wareName = (TextView) view.findViewById(R.id.tv_ware_name);
            holder.wareRemain = (TextView) view.findViewById(R.id.tv_ware_remain);
            holder.canSNum = (TextView) view.findViewById(R.id.tv_can_s_num);
            holder.costPrice = (TextView) view.findViewById(R.id.tv_cost_price);
            holder.newPrice = (TextView) view.findViewById(R.id.tv_new_price);
            holder.bsFloat = (TextView) view.findViewById(R.id.tv_b_s_float);
            holder.marketVal = (TextView) view.findViewById(R.id.tv_market_val);

            view.setTag(holder);
            viewCache.put(position, view);
        }
        else {

            view = (View) viewCache.get(position);
            holder = (ViewHolder) view.getTag();
        }

        Map elem = (Map) getItem(position);

        if (elem != null) {

            if (MapUtil.hasKey(elem, "WAREID")) {

                holder.wareId.setText((CharSequence) elem.get("WAREID"));
            }

            if (MapUtil.hasKey(elem, "WARENAME")) {

                holder.wareName.setText((CharSequence) elem.get("WARENAME"));
            }

            if (MapUtil.hasKey(elem, "WAREREMAIN")) {

                holder.wareRemain.setText(
                DecimalParser.format((String) elem.get("WAREREMAIN"),2));
            }

            if (MapUtil.hasKey(elem, "CANSNUM")) {

                holder.canSNum.setText(
                DecimalParser.format((String) elem.get("CANSNUM"),2));
            }

            if (MapUtil.hasKey(elem, "COSTPRICE")) {

                holder.costPrice.setText(
                DecimalParser.format((String) elem.get("COSTPRICE"),2));
            }

            if (MapUtil.hasKey(elem, "NEWPRICE")) {

                holder.newPrice.setText(
                DecimalParser.format((String) elem.get("NEWPRICE"),2));
            }

            // The sign of BSFLOAT picks the colour before the text is set. A parsed value below
            // zero gets NEGATIVE_COLOR, exactly zero gets ZERO_COLOR, and anything above zero gets
            // POSITIVE_COLOR. For example "-12.5" is negative, a string that parses to 0 hits the
            // zero case, and "3" is positive.
            if (MapUtil.hasKey(elem, "BSFLOAT")) {

                // parse is called afresh in each test. Its result is auto-unboxed here and read
                // through doubleValue in the next test, and both compare the same parsed number.
                if (DecimalParser.parse((String) elem.get("BSFLOAT")) < 0.00) {

                    holder.bsFloat.setTextColor(CommonUtils.NEGATIVE_COLOR);
                }
                else if (DecimalParser.parse((String) elem.get("BSFLOAT")).doubleValue() == 0.00) {

                    holder.bsFloat.setTextColor(CommonUtils.ZERO_COLOR);
                }
                else {

                    holder.bsFloat.setTextColor(CommonUtils.POSITIVE_COLOR);
                }

                // The colour chosen above stays on the cached view. A later bind of this position
                // changes it again only if BSFLOAT is present.
                holder.bsFloat.setText(
                DecimalParser.format((String) elem.get("BSFLOAT"),2));
            }

            if (MapUtil.hasKey(elem, "MARKETVAL")) {

                holder.marketVal.setText(
                DecimalParser.format((String) elem.get("MARKETVAL"),2));
            }
        }

        return view;
    }

    private static final class ViewHolder {

        TextView wareId; // 商品代码
        TextView wareName; // 商品名称
        TextView wareRemain; // 商品余量
        TextView canSNum; // 可卖数量
        TextView costPrice; // 成本价
        TextView newPrice; // 最新价
        TextView bsFloat; // 买卖损益
        TextView marketVal; // 市值
    }
}
