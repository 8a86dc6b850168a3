/*
 * Fills rows of tzp_trade_apply_query_list_item from a list of maps, showing order number, time,
 * ware code and name, price, quantity and bail money. getView caches one inflated row per position
 * in viewCache and hands back that same View on every later call for the position. A key absent
 * from the map leaves its TextView untouched. The numeric fields pass through DecimalParser.format
 * with 2, and the time goes through CommonUtils.setStyledText.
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
 * 申购查询填充数据的适配器
 */
public final class ApplyQueryAdapter extends BaseListAdapter {

    /**
     * Keyed by list position, not by recycled view. Each position keeps its own row View for as
     * long as the adapter lives.
     */
    private SparseArray viewCache = new SparseArray();

    public ApplyQueryAdapter(Context context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (viewCache.get(position) == null) {

            holder = new ViewHolder();

            // The context from BaseListAdapter is cast to Activity to reach its layout inflater,
            // so it must be an Activity even though the constructor takes a Context.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_apply_query_list_item, null);

            holder.orderNo = (TextView) view.findViewById(R.id.tv_order_no);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.wareId = (TextView) view.findViewById(R.id.tv_ware_id);
            holder.wareName = (TextView) view.findViewById(R.id.tv_ware_name);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.num = (TextView) view.findViewById(R.id.tv_num);
            holder.bailMoney = (TextView) view.findViewById(R.id.tv_bail_money);

            view.setTag(holder);
            viewCache.put(position, view);
        }
        else {

            view = (View) viewCache.get(position);
            holder = (ViewHolder) view.getTag();
        }

        Map elem = (Map) getItem(position);

        // A null item leaves the row exactly as it was built or last bound.
        if (elem != null) {

            if (MapUtil.hasKey(elem, "ORDERNO")) {

                holder.orderNo.setText((CharSequence) elem.get("ORDERNO"));
            }

            // TIME is not set as plain text. It is passed to CommonUtils.setStyledText with
            // TIME_COLOR and FORMAT_TIME, which decide how the time string is rendered.
            if (MapUtil.hasKey(elem, "TIME")) {

                CommonUtils.setStyledText(
                holder.time, CommonUtils.TIME_COLOR,
                (String) elem.get("TIME"), CommonUtils.FORMAT_TIME);
            }

            if (MapUtil.hasKey(elem, "WAREID")) {

                holder.wareId.setText((CharSequence) elem.get("WAREID"));
            }

            if (MapUtil.hasKey(elem, "WARENAME")) {

                holder.wareName.setText((CharSequence) elem.get("WARENAME"));
            }

            if (MapUtil.hasKey(elem, "PRICE")) {

                holder.price.setText(
                DecimalParser.format((String) elem.get("PRICE"), 2));
            }

            if (MapUtil.hasKey(elem, "NUM")) {

                holder.num.setText(
                DecimalParser.format((String) elem.get("NUM"), 2));
            }

            // BAILMONEY, like PRICE and NUM, goes through DecimalParser.format with 2 as the
            // second argument before it is shown.
            if (MapUtil.hasKey(elem, "BAILMONEY")) {

                holder.bailMoney.setText(
                DecimalParser.format((String) elem.get("BAILMONEY"), 2));
            }
        }

        return view;
    }

    private static final class ViewHolder {

        TextView orderNo; // 委托号
        TextView time; // 时间
        TextView wareId; // 商品代码
        TextView wareName; // 商品名称
        TextView price; // 价格
        TextView num; // 数量
        TextView bailMoney; // 保证金
    }
}
