/*
 * Display-only adapter for financing query results, with no click handling. Like
 * FinancialApplyAdapter, it keeps one inflated view per position in a SparseArray and ignores
 * convertView. On each call it rebinds that cached view's fields from the row map. Fields such as
 * date, id and days are shown as given. Amounts go through DecimalParser, and the yield rate gets
 * a percent sign. A single-letter STATE code becomes a Chinese status label.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 融资查询列表适配器
 */
public final class FinancialQueryAdapter extends BaseListAdapter {
    /**
     * Maps position to inflated row view. Nothing here clears it, so every position reuses the
     * view it first received.
     */
    private SparseArray viewCache = new SparseArray();

    public FinancialQueryAdapter(Context context, ArrayList dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View tmpView = null;
        // convertView is not used; a cache miss for this position is the only trigger for
        // inflation.
        if (viewCache.get(position) == null) {
            holder = new ViewHolder();
            tmpView = ((Activity) context).getLayoutInflater().inflate(R.layout.xg_trade_financial_query_list_item, null);
            holder.date = (TextView) tmpView.findViewById(R.id.tv_f_date);
            holder.wareId = (TextView) tmpView.findViewById(R.id.tv_ware_id);
            holder.num = (TextView) tmpView.findViewById(R.id.tv_num);
            holder.price = (TextView) tmpView.findViewById(R.id.tv_price);
            holder.zuLinDays = (TextView) tmpView.findViewById(R.id.tv_zu_lin_days);
            holder.shouYiRate = (TextView) tmpView.findViewById(R.id.tv_shou_yi_rate);
            holder.shouYiMoney = (TextView) tmpView.findViewById(R.id.tv_shou_yi_money);
            holder.state = (TextView) tmpView.findViewById(R.id.tv_state);

            tmpView.setTag(holder);
            viewCache.put(position, tmpView);
        } else {
            tmpView = (View) viewCache.get(position);
            holder = (ViewHolder) tmpView.getTag();
        }

        // If the item is null, the cached view comes back with whatever it last showed.
        final Map<String, Object> map = (Map<String, Object>) getItem(position);

        if (map != null) {
            if (MapUtil.hasValue(map, "FDATE")) {
                holder.date.setText((CharSequence) map.get("FDATE"));
            }
            if (MapUtil.hasValue(map, "WAREID")) {
                holder.wareId.setText((CharSequence) map.get("WAREID"));
            }
            if (MapUtil.hasValue(map, "NUM")) {
                holder.num.setText(DecimalParser.format((String) map.get("NUM"), 2));
            }
            if (MapUtil.hasValue(map, "PRICE")) {
                holder.price.setText(DecimalParser.format((String) map.get("PRICE"), 2));
            }
            if (MapUtil.hasValue(map, "ZULINDAYS")) {
                holder.zuLinDays.setText((CharSequence) map.get("ZULINDAYS"));
            }
            // The rate is formatted by DecimalParser with the extra true argument, unlike the
            // other amounts here.
            if (MapUtil.hasValue(map, "SHOUYIRATE")) {
                holder.shouYiRate.setText(DecimalParser.format((String) map.get("SHOUYIRATE"), 2, true));

                // The formatted text is read back from the view and "%" is appended, so whatever
                // format returned ends with a percent sign.
                holder.shouYiRate.setText(holder.shouYiRate.getText() + "%");
            }
            if (MapUtil.hasValue(map, "SHOUYIMONEY")) {
                holder.shouYiMoney.setText(DecimalParser.format((String) map.get("SHOUYIMONEY"), 2));
            }
            // The codes map as follows: "A" to 待审核, "B" to 已审核, "C" to 已否决, "D" to 终止申请, "E" to
            // 已终止. Any other code leaves the status text unchanged.
            if (MapUtil.hasValue(map, "STATE")) {
                if ("A".equals(map.get("STATE"))) {
                    holder.state.setText("待审核");
                } else if ("B".equals(map.get("STATE"))) {
                    holder.state.setText("已审核");
                } else if ("C".equals(map.get("STATE"))) {
                    holder.state.setText("已否决");
                } else if ("D".equals(map.get("STATE"))) {
                    holder.state.setText("终止申请");
                } else if ("E".equals(map.get("STATE"))) {
                    holder.state.setText("已终止");
                }
            }
        }
        return tmpView;
    }

    private static final class ViewHolder {
        TextView date;
        TextView wareId;
        TextView num;
        TextView price;
        TextView zuLinDays;
        TextView shouYiRate;
        TextView shouYiMoney;
        TextView state;
    }

}
