/*
 * Binds each order map in the list to a row inflated from tzp_trade_apply_order_detail_list_item,
 * showing order number, date, ware code and name, price and quantity. The first time a position is
 * asked for, getView builds a row and stores it in viewCache. On later calls it returns that same
 * View and ignores the recycled view the list passes in. Text fields are copied as they are, while
 * PRICE and NUM pass through DecimalParser.format with 2 as the second argument.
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
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 申购委托查询填充数据的适配器
 */
public final class ApplyOrderDetailAdapter extends BaseListAdapter {

    /**
     * Maps a list position to the row View built for it. Entries are only added, never removed
     * here, so one View per position seen stays alive as long as the adapter does.
     */
    private SparseArray viewCache = new SparseArray();

    public ApplyOrderDetailAdapter(Context context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (viewCache.get(position) == null) {

            holder = new ViewHolder();

            // The cast requires context to be an Activity. The constructor accepts any Context,
            // and a non-Activity makes this line throw ClassCastException.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_apply_order_detail_list_item, null);

            holder.orderNo = (TextView) view.findViewById(R.id.tv_order_no);
            holder.orderDate = (TextView) view.findViewById(R.id.tv_order_date);
            holder.wareId = (TextView) view.findViewById(R.id.tv_ware_id);
            holder.wareName = (TextView) view.findViewById(R.id.tv_ware_name);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.num = (TextView) view.findViewById(R.id.tv_num);

            // The holder is stored as the view's tag so the else branch can get the TextViews back
            // without searching the layout again.
            view.setTag(holder);
            viewCache.put(position, view);
        }
        else {

            view = (View) viewCache.get(position);
            holder = (ViewHolder) view.getTag();
        }

        Map elem = (Map) getItem(position);

        if (elem != null) {

            // Each field is set only when its key is present. A missing key leaves that TextView
            // with whatever text the cached row last held, or with the layout default on the first
            // build.
            if (MapUtil.hasKey(elem, "ORDERNO")) {

                holder.orderNo.setText((CharSequence) elem.get("ORDERNO"));
            }

            if (MapUtil.hasKey(elem, "ORDERDATE")) {

                holder.orderDate.setText((CharSequence) elem.get("ORDERDATE"));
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
        }

        return view;
    }

    private static final class ViewHolder {

        TextView orderNo; // 委托号
        TextView orderDate; // 委托日期
        TextView wareId; // 商品代码
        TextView wareName; // 商品名称
        TextView price; // 委托价
        TextView num; // 委托量
    }
}
