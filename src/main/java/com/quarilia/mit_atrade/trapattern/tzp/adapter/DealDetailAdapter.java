/*
 * Renders deal records from the list into rows of tzp_trade_deal_detail_list_item: ware code,
 * time, deal number, direction, price, quantity, deal amount and fee. getView builds each row once
 * per position, keeps it in viewCache and returns the cached View on later calls, then rewrites
 * its fields from the current map. Direction becomes a coloured label through
 * CommonUtils.setStyledText. The four numeric fields pass through DecimalParser.format with 2, and
 * time uses the styled TIME format.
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
 * 成交明细查询填充数据的适配器
 */
public final class DealDetailAdapter extends BaseListAdapter {

    /**
     * One row View per position, added on first request and kept for the adapter's lifetime.
     */
    private SparseArray viewCache = new SparseArray();

    public DealDetailAdapter(Context context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // The incoming view is not consulted here. A cache hit replaces it with the stored View,
        // and a miss replaces it with a newly inflated one.
        if (viewCache.get(position) == null) {

            holder = new ViewHolder();

            // Requires context to be an Activity, otherwise the cast throws ClassCastException.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_deal_detail_list_item, null);

            holder.wareId = (TextView) view.findViewById(R.id.tv_ware_id);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.contNo = (TextView) view.findViewById(R.id.tv_cont_no);
            holder.buyOrSal = (TextView) view.findViewById(R.id.tv_buy_or_sal);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.num = (TextView) view.findViewById(R.id.tv_num);
            holder.contMoney = (TextView) view.findViewById(R.id.tv_cont_money);
            holder.commMoney = (TextView) view.findViewById(R.id.tv_comm_money);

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

            // The time goes through CommonUtils.setStyledText with TIME_COLOR and FORMAT_TIME
            // rather than plain setText.
            if (MapUtil.hasKey(elem, "TIME")) {

                CommonUtils.setStyledText(
                holder.time, CommonUtils.TIME_COLOR,
                (String) elem.get("TIME"), CommonUtils.FORMAT_TIME);
            }

            if (MapUtil.hasKey(elem, "CONTNO")) {

                holder.contNo.setText((CharSequence) elem.get("CONTNO"));
            }

            // Only the exact strings "B" and "S" are recognised. "B" shows 买入 in BUY_COLOR and "S"
            // shows 卖出 in SELL_COLOR. Any other value, including null, leaves the view as it was.
            if (MapUtil.hasKey(elem, "BUYORSAL")) {

                if ("B".equals(elem.get("BUYORSAL"))) {

                    CommonUtils.setStyledText(holder.buyOrSal,
                            CommonUtils.BUY_COLOR, "买入", CommonUtils.FORMAT_TEXT);
                }
                else if ("S".equals(elem.get("BUYORSAL"))) {

                    CommonUtils.setStyledText(holder.buyOrSal,
                            CommonUtils.SELL_COLOR, "卖出", CommonUtils.FORMAT_TEXT);
                }
            }

            if (MapUtil.hasKey(elem, "PRICE")) {

                holder.price.setText(
                DecimalParser.format((String) elem.get("PRICE"), 2));
            }

            if (MapUtil.hasKey(elem, "NUM")) {

                holder.num.setText(
                DecimalParser.format((String) elem.get("NUM"), 2));
            }

            // CONTMONEY and COMMMONEY are shown as the map supplies them; nothing here derives
            // them from price and quantity.
            if (MapUtil.hasKey(elem, "CONTMONEY")) {

                holder.contMoney.setText(
                DecimalParser.format((String) elem.get("CONTMONEY"), 2));
            }

            if (MapUtil.hasKey(elem, "COMMMONEY")) {

                holder.commMoney.setText(
                DecimalParser.format((String) elem.get("COMMMONEY"), 2));
            }
        }

        return view;
    }

    private static final class ViewHolder {

        TextView wareId; // 商品代码
        TextView time; // 时间
        TextView contNo; // 成交编号
        TextView buyOrSal; // 买入或卖出
        TextView price; // 买入或卖出价格
        TextView num; // 买入或卖出数量
        TextView contMoney; // 买入或卖出金额
        TextView commMoney; // 手续费
    }
}
