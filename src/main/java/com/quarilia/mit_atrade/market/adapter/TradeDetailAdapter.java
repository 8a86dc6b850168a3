/*
 * Binds trade-detail rows to time, price and quantity views; each row is a map with HQTIME,
 * NEWPRICE and NOWNUM. The price is colored against a base price fixed at construction. Rows reuse
 * a DetailHolder from the view tag. A price that parses to zero turns the whole row into dashes.
 * Otherwise the time is cut to its part after the space, and the price gets grouping and two
 * decimals.
 */
package com.quarilia.mit_atrade.market.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public final class TradeDetailAdapter
        extends BaseListAdapter
{
    /**
     * Grouping plus exactly two decimals: 1234.5 shows as "1,234.50", and 0.456 as "0.46".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,##0.00");
    /**
     * Set once from the constructor's price text, and no method here changes it.
     */
    private double basePrice;

    public TradeDetailAdapter(Activity context, ArrayList list, String price)
    {
        super(context, list);
        basePrice = DecimalParser.toDouble(price);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        DetailHolder holder;
        // Views are looked up and sized only when a row is inflated; recycled rows get them back
        // from the tag.
        if (convertView == null)
        {
            holder = new DetailHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.timesharingkline_tab2_item, null);
            holder.timeView = ((TextView)convertView.findViewById(R.id.txtvKDetailTime));
            holder.priceView = ((TextView)convertView.findViewById(R.id.txtvKDetailPri));
            holder.numView = ((TextView)convertView.findViewById(R.id.txtvKDetailNum));
            // Landscape gets its own row height.
            if (this.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                holder.timeView.setMinimumHeight((int)this.context.getResources().getDimension(R.dimen.mxitemheight));
            } else {
                holder.timeView.setMinimumHeight((int)this.context.getResources().getDimension(R.dimen.mxhtemheight));
            }
            // In OTC mode the quantity column is hidden.
            if (TradePattern.OTC.equals(ATradeApp.tradePattern)) {
                holder.numView.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (DetailHolder)convertView.getTag();
        }
        // An empty list leaves the view unchanged, so a recycled row keeps its old text.
        if (!ListUtil.isEmpty(dataList))
        {
            // Above the base is colorUp, below is colorDown, and equal or non-numeric is
            // colorFlat. With a base of 8.00, "8.20" is up and "7.90" is down.
            if (DecimalParser.isNumber((String)((Map)dataList.get(position)).get("NEWPRICE")))
            {
                double price = DecimalParser.toDouble((String)((Map)dataList.get(position)).get("NEWPRICE")).doubleValue();
                if (price > basePrice) {
                    holder.priceView.setTextColor(CommonUtils.colorUp);
                } else if (price < basePrice) {
                    holder.priceView.setTextColor(CommonUtils.colorDown);
                } else {
                    holder.priceView.setTextColor(CommonUtils.colorFlat);
                }
            }
            else
            {
                holder.priceView.setTextColor(CommonUtils.colorFlat);
            }
            // A zero price replaces all three columns with placeholders.
            if (DecimalParser.toDouble((String)((Map)dataList.get(position)).get("NEWPRICE")).doubleValue() == 0.0)
            {
                holder.timeView.setText("--:--:--");
                holder.priceView.setText("--");
                holder.numView.setText("--");
            }
            else
            {
                // An HQTIME containing "--" or no space is shown as it is. Otherwise only the
                // second space-separated part is shown, so a value made of a day part, a space and
                // a time part shows just the time part.
                if ((((String)((Map)dataList.get(position)).get("HQTIME")).contains("--")) || (!((String)((Map)dataList.get(position)).get("HQTIME")).contains(" "))) {
                    holder.timeView.setText((CharSequence)((Map)dataList.get(position)).get("HQTIME"));
                } else {
                    holder.timeView.setText(((String)((Map)dataList.get(position)).get("HQTIME")).split(" ")[1]);
                }
                // Text containing "--" is shown as it is; any other text must parse with
                // Double.parseDouble before it is formatted.
                if (((String)((Map)dataList.get(position)).get("NEWPRICE")).contains("--")) {
                    holder.priceView.setText((CharSequence)((Map)dataList.get(position)).get("NEWPRICE"));
                } else {
                    holder.priceView.setText(priceFormat.format(Double.parseDouble((String)((Map)dataList.get(position)).get("NEWPRICE"))));
                }
                holder.numView.setText((CharSequence)((Map)dataList.get(position)).get("NOWNUM"));
            }
            // This runs after the branch above and overwrites the quantity, so a zero quantity
            // or a zero price always shows "--".
            if (DecimalParser.toDouble((String)((Map)dataList.get(position)).get("NOWNUM")).doubleValue() == 0.0 || DecimalParser.toDouble((String)((Map)dataList.get(position)).get("NEWPRICE")).doubleValue() == 0.0) {
                holder.numView.setText("--");
            } else {
                holder.numView.setText((CharSequence)((Map)dataList.get(position)).get("NOWNUM"));
            }
        }
        return convertView;
    }

    /**
     * Holds the three row views. getView creates one only when it inflates a new row.
     */
    private final class DetailHolder
    {
        public TextView priceView;
        public TextView numView;
        public TextView timeView;

        private DetailHolder() {}
    }
}
