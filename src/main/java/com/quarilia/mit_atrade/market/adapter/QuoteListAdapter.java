/*
 * Binds a list of maps to rows of name, price and quantity, coloring each price against a base
 * price given through setBasePrice. Each inflated row stores a ListHolder as its tag, so its views
 * are looked up once. Each row reads PRICE, NAME and QTY from the map at its position. Any
 * exception while binding is printed, and the view is returned as it stands.
 */
package com.quarilia.mit_atrade.market.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.util.display.DisplayUtil;

import java.util.ArrayList;
import java.util.Map;

public class QuoteListAdapter
        extends BaseListAdapter
{
    private static final String TAG = Logger.tagOf(QuoteListAdapter.class);
    /**
     * This is the reference price for coloring. It stays 0.0 until setBasePrice is called, and 0.0
     * leaves every price in the normal color.
     */
    private double basePrice;

    public QuoteListAdapter(Activity activity, ArrayList list)
    {
        super(activity, list);
    }

    public final void setBasePrice(String price)
    {
        basePrice = DecimalParser.toDouble(price);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListHolder holder;
        // A new row is inflated with a null parent and gets a fresh holder; a recycled row takes
        // its holder back from the tag.
        if (convertView == null)
        {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.timesharingkline_list_item, null);
            holder = new ListHolder();
            holder.nameView = ((TextView)convertView.findViewById(R.id.txtName));
            holder.priceView = ((TextView)convertView.findViewById(R.id.txtPrice));
            holder.qtyView = ((TextView)convertView.findViewById(R.id.txtAmount));
            // Row height is set once, when the row is inflated: hitemheight in landscape,
            // itemheight in any other orientation.
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                holder.nameView.setMinimumHeight((int)context.getResources().getDimension(R.dimen.itemheight));
            } else {
                holder.nameView.setMinimumHeight((int)context.getResources().getDimension(R.dimen.hitemheight));
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (ListHolder)convertView.getTag();
        }
        try {
            // With a null or empty list, the view is returned without binding, so a recycled row
            // keeps the text it last showed.
            if ((dataList != null) && (dataList.size() > 0)) {
                    // A missing or null PRICE shows "--" and leaves the color and font size as
                    // they were.
                    if ((!((Map) dataList.get(position)).containsKey("PRICE")) || (((Map) dataList.get(position)).get("PRICE") == null)) {
                        Logger.logInfo(TAG, "4.1、异常情况====>" + this.dataList);
                        holder.priceView.setText("--");
                    } else {
                        // A price containing "-", such as "--", is not parsed and gets the normal
                        // color. Otherwise, with a base of 10.5, a price of 10.2 gets colorDown,
                        // 10.8 gets colorUp and 10.5 colorNormal.
                        if ((basePrice == 0.0) || (((Map) dataList.get(position)).get("PRICE").toString().contains("-"))) {
                            holder.priceView.setTextColor(CommonUtils.colorNormal);
                        } else {
                            double price = DecimalParser.toDouble(((Map) dataList.get(position)).get("PRICE").toString());
                            if (basePrice > price) {
                                holder.priceView.setTextColor(CommonUtils.colorDown);
                            } else if (basePrice < price) {
                                holder.priceView.setTextColor(CommonUtils.colorUp);
                            } else {
                                holder.priceView.setTextColor(CommonUtils.colorNormal);
                            }
                        }
                        // long price or quantity values get the smaller font
                        if ((((Map) dataList.get(position)).get("PRICE").toString().length() <= 5) && (String.valueOf(((Map) dataList.get(position)).get("QTY")).length() <= 5)) {
                            // PRICE "12.34" (5 characters) with QTY "200" takes lesser_font_size,
                            // while "123.45" takes little_font_size. A null QTY reads as "null",
                            // which is 4 characters.
                            holder.nameView.setTextSize(DisplayUtil.pxToSp(context.getResources().getDimension(R.dimen.lesser_font_size)));
                            holder.priceView.setTextSize(DisplayUtil.pxToSp(context.getResources().getDimension(R.dimen.lesser_font_size)));
                            holder.qtyView.setTextSize(DisplayUtil.pxToSp(context.getResources().getDimension(R.dimen.lesser_font_size)));
                        } else {
                            holder.nameView.setTextSize(DisplayUtil.pxToSp(context.getResources().getDimension(R.dimen.little_font_size)));
                            holder.priceView.setTextSize(DisplayUtil.pxToSp(context.getResources().getDimension(R.dimen.little_font_size)));
                            holder.qtyView.setTextSize(DisplayUtil.pxToSp(context.getResources().getDimension(R.dimen.little_font_size)));
                        }
                        // A price that parses to zero is shown as "--"; its color has already been
                        // set above.
                        if (DecimalParser.toDouble(((Map) dataList.get(position)).get("PRICE").toString()).doubleValue() == 0.0) {
                            holder.priceView.setText("--");
                        } else {
                            holder.priceView.setText(((Map) dataList.get(position)).get("PRICE").toString());
                        }
                    }
                    // A missing or null NAME leaves the row's previous name in place.
                    if ((((Map) dataList.get(position)).containsKey("NAME")) && (((Map) dataList.get(position)).get("NAME") != null)) {
                        holder.nameView.setText(((Map) dataList.get(position)).get("NAME").toString());
                    }
                    if ((((Map) dataList.get(position)).containsKey("QTY")) && (((Map) dataList.get(position)).get("QTY") != null)) {
                        // The quantity is formatted through formatNumber with argument 1; a
                        // missing QTY shows "--".
                        holder.qtyView.setText(DecimalParser.formatNumber(((Map) dataList.get(position)).get("QTY").toString(), 1));
                        // Returning here skips the "--" below, which is reached only when QTY is
                        // missing or null.
                        return convertView;
                    }
                    holder.qtyView.setText("--");
            }
            return convertView;
        }
        catch (Exception e)
        {
            // Any failure while binding, such as a position outside the list, is printed here, and
            // the partly filled view is returned.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Per-row cache of the three TextViews, kept in the row view's tag.
     */
    static final class ListHolder
    {
        TextView nameView;
        TextView priceView;
        TextView qtyView;
    }
}
