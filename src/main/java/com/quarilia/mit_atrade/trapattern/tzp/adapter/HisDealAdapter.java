/*
 * Binds historical deal maps to rows of tzp_trade_his_deal_item, showing date, time, ware code and
 * name, deal price, deal quantity, amount and direction. getView reuses the view the list passes
 * in and keeps the TextViews in a holder stored as its tag. It inflates only when there is nothing
 * to recycle. Every field goes through CommonUtils.setStyledText. The direction code chooses both
 * the label and the colour for the amount and direction fields.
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
 * 历史成交界面数据的适配器
 */
public final class HisDealAdapter extends BaseListAdapter {

    public HisDealAdapter(Activity context, ArrayList data) {

        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A non-null view already carries a holder from an earlier inflate, so only the null case
        // needs findViewById.
        if (view == null) {

            holder = new ViewHolder();

            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.tzp_trade_his_deal_item, null);

            holder.dealDate = (TextView) view.findViewById(R.id.txtDealDate);
            holder.dealTime = (TextView) view.findViewById(R.id.txtDealTime);
            holder.code = (TextView) view.findViewById(R.id.txtCode);
            holder.name = (TextView) view.findViewById(R.id.txtName);
            holder.dealPrice = (TextView) view.findViewById(R.id.txtDealPrice);
            holder.dealNum = (TextView) view.findViewById(R.id.txtDealNum);
            holder.profit = (TextView) view.findViewById(R.id.txtProfit);
            holder.dealType = (TextView) view.findViewById(R.id.txtDealType);

            view.setTag(holder);
        }
        else {

            holder = (ViewHolder) view.getTag();
        }

        // The map is read straight from dataList. When it is null, no field is touched and a
        // recycled row keeps its old contents.
        Map map = (Map) dataList.get(position);

        if (map != null) {

            CommonUtils.setStyledText(holder.dealDate, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("FDATE"), CommonUtils.FORMAT_DATE);
            // Time is the only field here with TIME_COLOR; FDATE uses the default colour with
            // FORMAT_DATE.
            CommonUtils.setStyledText(holder.dealTime, CommonUtils.TIME_COLOR,
                    (String) map.get("FTIME"), CommonUtils.FORMAT_TIME);
            CommonUtils.setStyledText(holder.code, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("WAREID"), CommonUtils.FORMAT_TEXT);
            CommonUtils.setStyledText(holder.name, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("WARENAME"), CommonUtils.FORMAT_TEXT);
            CommonUtils.setStyledText(holder.dealPrice, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("CONTPRICE"), CommonUtils.FORMAT_PRICE);
            CommonUtils.setStyledText(holder.dealNum, CommonUtils.DEFAULT_COLOR,
                    (String) map.get("CONTNUM"), CommonUtils.FORMAT_NUMBER);

            // The direction test is an exact match on "B". That value gives BUY_COLOR and 买, while
            // every other value, "S" included, falls to SELL_COLOR and 卖. The same choice colours
            // the amount, so a CONTMONEY of "1200" on a B row is shown in BUY_COLOR.
            if(((String) map.get("BUYORSAL")).equals("B")){

                // The field named profit shows CONTMONEY formatted as a number; no profit is
                // computed here.
                CommonUtils.setStyledText(holder.profit, CommonUtils.BUY_COLOR,
                        (String) map.get("CONTMONEY"), CommonUtils.FORMAT_NUMBER);
                CommonUtils.setStyledText(holder.dealType, CommonUtils.BUY_COLOR,
                        "买", CommonUtils.FORMAT_TEXT);
            }
            else {

                CommonUtils.setStyledText(holder.profit, CommonUtils.SELL_COLOR,
                        (String) map.get("CONTMONEY"), CommonUtils.FORMAT_NUMBER);
                CommonUtils.setStyledText(holder.dealType, CommonUtils.SELL_COLOR,
                        "卖", CommonUtils.FORMAT_TEXT);
            }
        }

        return view;
    }

    private static final class ViewHolder {

        TextView dealDate;
        TextView dealTime;
        TextView code;
        TextView name;
        TextView dealPrice;
        TextView dealNum;
        TextView profit;
        TextView dealType;
    }
}
