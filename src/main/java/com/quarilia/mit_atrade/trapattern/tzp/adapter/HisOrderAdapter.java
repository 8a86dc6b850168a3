/*
 * Binds historical order maps to rows of tzp_trade_his_order_item, showing ware code and name,
 * order date and time, serial number, direction, price and quantity. getView follows the recycling
 * pattern: it inflates and builds a holder only when the list passes a null view, and otherwise
 * reads the holder from the view's tag. Each field is written through CommonUtils.setStyledText
 * with its own colour and format constant. The direction code picks both the label and its colour.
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
 * 历史委托界面数据的适配器
 */
public final class HisOrderAdapter extends BaseListAdapter {

    public HisOrderAdapter(Activity context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // Recycled views already hold their holder as the tag, so the layout lookups run only for
        // freshly inflated rows.
        if (view == null) {

            holder = new ViewHolder();

            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_his_order_item, null);

            holder.code = (TextView) view.findViewById(R.id.txtCode);
            holder.name = (TextView) view.findViewById(R.id.txtName);
            holder.agentDate = (TextView) view.findViewById(R.id.txtAgentDate);
            holder.agentTime = (TextView) view.findViewById(R.id.txtAgentTime);
            holder.agentNo = (TextView) view.findViewById(R.id.txtAgentNo);
            holder.agentType = (TextView) view.findViewById(R.id.txtAgentType);
            holder.agentPrice = (TextView) view.findViewById(R.id.txtAgentPrice);
            holder.agentNum = (TextView) view.findViewById(R.id.txtAgentNum);

            view.setTag(holder);
        }
        else {

            holder = (ViewHolder) view.getTag();
        }

        // Taken straight from dataList. When the map is null, the recycled row is returned with
        // whatever it showed before.
        Map map = (Map) dataList.get(position);

        if (map != null) {

            CommonUtils.setStyledText(holder.code, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("WAREID"), CommonUtils.FORMAT_TEXT);
            CommonUtils.setStyledText(holder.name, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("WARENAME"), CommonUtils.FORMAT_TEXT);
            CommonUtils.setStyledText(holder.agentDate, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("FDATE"), CommonUtils.FORMAT_DATE);
            CommonUtils.setStyledText(holder.agentTime, CommonUtils.TIME_COLOR,
                    (String) map.get("FTIME"), CommonUtils.FORMAT_TIME);
            // The order number shown is the SERIALNO value, as plain text.
            CommonUtils.setStyledText(holder.agentNo, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("SERIALNO"), CommonUtils.FORMAT_TEXT);

            // Exact match on "B" gives 买 in BUY_COLOR. Any other value, such as "S", gives 卖 in
            // SELL_COLOR.
            if (((String) map.get("BUYORSAL")).equals("B")) {

                CommonUtils.setStyledText(holder.agentType, CommonUtils.BUY_COLOR,
                        "买", CommonUtils.FORMAT_TEXT);
            }
            else {

                CommonUtils.setStyledText(holder.agentType, CommonUtils.SELL_COLOR,
                        "卖", CommonUtils.FORMAT_TEXT);
            }

            // Price and quantity are the only fields with their own colours, PRICE_COLOR and
            // NUM_COLOR, paired with FORMAT_PRICE and FORMAT_NUMBER.
            CommonUtils.setStyledText(holder.agentPrice, CommonUtils.PRICE_COLOR,
                    (String) map.get("PRICE"), CommonUtils.FORMAT_PRICE);
            CommonUtils.setStyledText(holder.agentNum, CommonUtils.NUM_COLOR,
                    (String) map.get("NUM"), CommonUtils.FORMAT_NUMBER);
        }

        return view;
    }

    private static final class ViewHolder {

        TextView code;
        TextView name;
        TextView agentDate;
        TextView agentTime;
        TextView agentNo;
        TextView agentType;
        TextView agentPrice;
        TextView agentNum;
    }
}
