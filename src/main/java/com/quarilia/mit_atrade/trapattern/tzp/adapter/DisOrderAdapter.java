/*
 * Fills rows of tzp_trade_dis_order_item with match date, ware code and name, match number and
 * quantity, each rendered through CommonUtils.setStyledText with a colour and a format constant.
 * Unlike the position-cached adapters above, getView follows the usual recycling pattern. It
 * inflates a row only when the list passes no view, and otherwise reuses the passed view and its
 * tagged holder.
 */
package com.quarilia.mit_atrade.trapattern.tzp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * tzp_trade_dis_order_item 列表数据的适配器
 */
public final class DisOrderAdapter extends BaseListAdapter {

    public DisOrderAdapter(Activity context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A null view means the list has nothing to recycle, so a fresh row is inflated and its
        // holder attached as the tag.
        if (view == null) {

            holder = new ViewHolder();

            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_dis_order_item, null);

            holder.matchDate = (TextView) view.findViewById(R.id.tv_match_date);
            holder.wareId = (TextView) view.findViewById(R.id.tv_ware_id);
            holder.wareName = (TextView) view.findViewById(R.id.tv_ware_name);
            holder.num = (TextView) view.findViewById(R.id.tv_num);
            holder.matchNo = (TextView) view.findViewById(R.id.tv_match_no);

            view.setTag(holder);
        }
        else {

            holder = (ViewHolder) view.getTag();
        }

        // Reads straight from dataList. Every field is rewritten on each bind, so a recycled row
        // keeps text from its previous position only when the map itself is null.
        Map map = (Map) dataList.get(position);

        if (map != null) {

            CommonUtils.setStyledText(holder.wareId, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("WAREID"), CommonUtils.FORMAT_TEXT);
            CommonUtils.setStyledText(holder.wareName, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("WARENAME"), CommonUtils.FORMAT_TEXT);
            CommonUtils.setStyledText(holder.matchDate, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("MATCHDATE"), CommonUtils.FORMAT_DATE);
            CommonUtils.setStyledText(holder.matchNo, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("MATCHNO"), CommonUtils.FORMAT_TEXT);
            // NUM is the only field given NUM_COLOR and FORMAT_NUMBER. The match date uses
            // FORMAT_DATE, and the remaining fields use the default colour with FORMAT_TEXT.
            CommonUtils.setStyledText(holder.num, CommonUtils.NUM_COLOR,
                    (String) map.get("NUM"), CommonUtils.FORMAT_NUMBER);
        }

        return view;
    }

    private static final class ViewHolder {

        TextView matchDate; // 成交日期
        TextView wareId; // 商品代码
        TextView wareName; // 商品名称
        TextView num; // 数量
        TextView matchNo; // 成交编号
    }
}
