/*
 * Binds one row of quote values from an EntyMarket to a fixed set of TextViews. getView reuses a
 * recycled row through RightViewHolder, then reads each column from the item's getValues map by
 * key and hands the string to CommonUtils.setPriceText or setValueText with a shared style. After
 * a cell is filled, the item's getFlashColors map, keyed the same way, decides whether that cell
 * gets a highlight background: up and down states for price and change columns, a flat state for
 * volume columns. getCount and getItem treat a null list as empty.
 */
package com.quarilia.mit_atrade.market.activity.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;

import java.math.BigDecimal;
import java.util.List;

/**
 * @ClassName: RightPriceAdapter
 * @Description: 数据右侧配置
 */
public final class RightPriceAdapter extends BaseAdapter {
    /**
     * Raw list whose elements getView casts to EntyMarket; the constructor keeps the reference it
     * is given, so each getView call reads whatever that list holds at that moment.
     */
    List items;
    /**
     * Used only to obtain a LayoutInflater when a new row must be inflated.
     */
    private Context context;// 上下文对象

    public RightPriceAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the position itself, so ids change when items are inserted or removed.
        return position;
    }

    /**
     * Builds or reuses a row, then fills every column in a fixed order, setting each cell's text
     * first and its flash highlight after. Each items.get(position) cast assumes the element is an
     * EntyMarket whose values map holds Strings and whose flash map holds Integers.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RightViewHolder holder = null;
        // Inflation and the fifteen findViewById lookups run only for a new row; the holder stored
        // with setTag lets a recycled row skip them.
        if (convertView == null) {
            holder = new RightViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.jq_layout_right_item, null);
            holder.newPrice = (TextView) convertView
                    .findViewById(R.id.tv_new_price);
            holder.raiseLose = (TextView) convertView
                    .findViewById(R.id.tv_raise_lose);
            holder.zdf = (TextView) convertView.findViewById(R.id.tv_zdf);
            holder.openPrice = (TextView) convertView
                    .findViewById(R.id.tv_open_price);
            holder.setPrice = (TextView) convertView
                    .findViewById(R.id.tv_setprice);
            holder.highPrice = (TextView) convertView
                    .findViewById(R.id.tv_high_price);
            holder.lowPrice = (TextView) convertView
                    .findViewById(R.id.tv_low_price);
            holder.nowNum = (TextView) convertView
                    .findViewById(R.id.tv_now_num);
            holder.buyPrice = (TextView) convertView
                    .findViewById(R.id.tv_buy_price);
            holder.buyNum = (TextView) convertView
                    .findViewById(R.id.tv_buy_num);
            holder.sellPrice = (TextView) convertView
                    .findViewById(R.id.tv_sell_price);
            holder.sellNum = (TextView) convertView
                    .findViewById(R.id.tv_sell_num);
            holder.avgPrice = (TextView) convertView
                    .findViewById(R.id.tv_avg_price);
            holder.countNum = (TextView) convertView
                    .findViewById(R.id.tv_count_num);
            holder.countMoney = (TextView) convertView
                    .findViewById(R.id.tv_count_money);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the RightViewHolder set with setTag in the branch above.
            holder = (RightViewHolder) convertView.getTag();
        }
        // 最新价格
        CommonUtils.setPriceText(holder.newPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("NEWPRICE"), CommonUtils.priceStyle);
        // A cell is highlighted only when the item's flash map has an entry under the same key as
        // its value. STATE_DOWN gives the green flash background and STATE_UP the red one, both
        // with flashTextColor, while any other state leaves the cell's colors as they are. The
        // same rule repeats for RAISELOSE, ZDF, HIGHPRICE, LOWPRICE, BUYPRICE1, SALPRICE1 and
        // AVGPRICE.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("NEWPRICE")) {
            // The Integer taken from the map is unboxed before comparing with the int constant, so
            // the comparison is by value, not by reference.
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("NEWPRICE")) {
                holder.newPrice.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.newPrice.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("NEWPRICE")) {
                holder.newPrice.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.newPrice.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 涨跌额
        CommonUtils.setValueText(holder.raiseLose, CommonUtils.changeStyle,
                (String) ((EntyMarket) items.get(position)).getValues().get("RAISELOSE"));
        // Same up and down rule as the latest price, keyed on RAISELOSE.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("RAISELOSE")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("RAISELOSE")) {
                holder.raiseLose.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.raiseLose.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("RAISELOSE")) {
                holder.raiseLose.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.raiseLose.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 涨跌幅
        CommonUtils.setValueText(holder.zdf, CommonUtils.changeStyle,
                (String) ((EntyMarket) items.get(position)).getValues().get("ZDF"));
        // ZDF is read again so that the text setValueText just set can be replaced by a
        // two-decimal version; this step must come after setValueText or its result would be
        // overwritten.
        final String zdf = (String) ((EntyMarket) items.get(position)).getValues().get("ZDF");
        // Rounding is skipped for a missing value, the "--" placeholder and the literal text
        // "null", which leaves setValueText's text in place. "--".equals(zdf) accepts null, and
        // the null check runs before zdf.equals, so that call is never made on null.
        if (!"--".equals(zdf) && (null != zdf) && !zdf.equals("null")) {
            // A value that parses to zero also keeps setValueText's text; only non-zero values are
            // rewritten.
            if (0.0 != DecimalParser.toDouble(zdf)) {
                // The BigDecimal is built from the string itself, so no binary double error enters
                // the rounding.
                BigDecimal bd = new BigDecimal(zdf);
                // Rounds half-up to exactly two decimals, with ties moving away from zero: "1.235"
                // becomes 1.24, "-0.125" becomes -0.13, and "3" becomes 3.00.
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                // The rounded string replaces whatever text setValueText put in the cell.
                holder.zdf.setText(bd.toString());
            }
        }
        // The flash check uses the same ZDF key and the same up and down rule as the other change
        // column.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("ZDF")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("ZDF")) {
                holder.zdf.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.zdf.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("ZDF")) {
                holder.zdf.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.zdf.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 开盘价
        CommonUtils.setPriceText(holder.openPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("OPENPRICE"), CommonUtils.priceStyle);
        // 昨结算
        CommonUtils.setPriceText(holder.setPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), CommonUtils.priceStyle);
        // 最高价
        CommonUtils.setPriceText(holder.highPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("HIGHPRICE"), CommonUtils.priceStyle);
        // The open price cell and the 昨结算 cell above have no flash check; the 昨结算 cell passes
        // SETPRICE in both value positions of setPriceText. High and low prices use the up and
        // down flash rule.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("HIGHPRICE")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("HIGHPRICE")) {
                holder.highPrice.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.highPrice.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("HIGHPRICE")) {
                holder.highPrice.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.highPrice.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 最低价
        CommonUtils.setPriceText(holder.lowPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("LOWPRICE"), CommonUtils.priceStyle);
        // Same up and down rule, keyed on LOWPRICE.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("LOWPRICE")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("LOWPRICE")) {
                holder.lowPrice.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.lowPrice.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("LOWPRICE")) {
                holder.lowPrice.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.lowPrice.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 现手
        CommonUtils.setValueText(holder.nowNum, CommonUtils.volumeStyle,
                (String) ((EntyMarket) items.get(position)).getValues().get("HODENUM"));
        // Volume columns follow a different rule: only STATE_FLAT under HODENUM sets
        // volumeFlashBackground, while STATE_UP or STATE_DOWN does nothing and the text color is
        // never changed. BUYQTY1, SALQTY1 and CONTNUM follow the same rule.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("HODENUM")) {
            // The Integer is unboxed here too, so the test is by value.
            if (CommonUtils.STATE_FLAT == (Integer) ((EntyMarket) items.get(position)).getFlashColors()
                    .get("HODENUM")) {
                holder.nowNum.setBackgroundColor(CommonUtils.volumeFlashBackground);
            }
        }
        // 买入价
        CommonUtils.setPriceText(holder.buyPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("BUYPRICE1"), CommonUtils.priceStyle);
        // BUYPRICE1 is both the value drawn in the buy price cell and the key for its flash.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("BUYPRICE1")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("BUYPRICE1")) {
                holder.buyPrice.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.buyPrice.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("BUYPRICE1")) {
                holder.buyPrice.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.buyPrice.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 买入量
        CommonUtils.setValueText(holder.buyNum, CommonUtils.volumeStyle,
                (String) ((EntyMarket) items.get(position)).getValues().get("BUYQTY1"));
        // Volume rule again: only STATE_FLAT under BUYQTY1 highlights the cell.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("BUYQTY1")) {
            if (CommonUtils.STATE_FLAT == (Integer) ((EntyMarket) items.get(position)).getFlashColors()
                    .get("BUYQTY1")) {
                holder.buyNum.setBackgroundColor(CommonUtils.volumeFlashBackground);
            }
        }
        // 卖出价
        CommonUtils.setPriceText(holder.sellPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("SALPRICE1"), CommonUtils.priceStyle);
        // SALPRICE1 is both the sell price value and its flash key, with the up and down rule.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("SALPRICE1")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("SALPRICE1")) {
                holder.sellPrice.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.sellPrice.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("SALPRICE1")) {
                holder.sellPrice.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.sellPrice.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 卖出量
        CommonUtils.setValueText(holder.sellNum, CommonUtils.volumeStyle,
                (String) ((EntyMarket) items.get(position)).getValues().get("SALQTY1"));
        // Only STATE_FLAT under SALQTY1 highlights the sell volume cell.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("SALQTY1")) {
            if (CommonUtils.STATE_FLAT == (Integer) ((EntyMarket) items.get(position)).getFlashColors()
                    .get("SALQTY1")) {
                holder.sellNum.setBackgroundColor(CommonUtils.volumeFlashBackground);
            }
        }
        // 均价
        CommonUtils.setPriceText(holder.avgPrice, (String) ((EntyMarket) items.get(position))
                .getValues().get("SETPRICE"), (String) ((EntyMarket) items.get(position))
                .getValues().get("AVGPRICE"), CommonUtils.priceStyle);
        // Same up and down rule, keyed on AVGPRICE.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("AVGPRICE")) {
            if (CommonUtils.STATE_DOWN == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("AVGPRICE")) {
                holder.avgPrice.setBackgroundColor(CommonUtils.greenFlashBackground);
                holder.avgPrice.setTextColor(CommonUtils.flashTextColor);
            } else if (CommonUtils.STATE_UP == (Integer) ((EntyMarket) items.get(position)).getFlashColors().get("AVGPRICE")) {
                holder.avgPrice.setBackgroundColor(CommonUtils.redFlashBackground);
                holder.avgPrice.setTextColor(CommonUtils.flashTextColor);
            }
        }
        // 总量
        CommonUtils.setValueText(holder.countNum, CommonUtils.volumeStyle,
                (String) ((EntyMarket) items.get(position)).getValues().get("CONTNUM"));
        // CONTNUM is the last cell filled, and it follows the volume rule where only STATE_FLAT
        // highlights.
        if ((((EntyMarket) items.get(position)).getFlashColors().size() > 0)
                && ((EntyMarket) items.get(position)).getFlashColors().containsKey("CONTNUM")) {
            if (CommonUtils.STATE_FLAT == (Integer) ((EntyMarket) items.get(position)).getFlashColors()
                    .get("CONTNUM")) {
                holder.countNum.setBackgroundColor(CommonUtils.volumeFlashBackground);
            }
        }
        // The row passed in, or the one just inflated, is returned so the list can recycle it
        // later.
        return convertView;
    }

    /**
     * Holds one reference per cell, filled once when the row is inflated. As a non-static inner
     * class, each instance also keeps a reference to its adapter.
     */
    private final class RightViewHolder {
        TextView newPrice;// 最新价格
        TextView raiseLose;// 涨跌额
        TextView zdf;// 涨跌幅
        TextView openPrice;// 开盘价
        TextView setPrice;// 昨结算
        TextView highPrice;// 最高价
        TextView lowPrice;// 最低价
        TextView nowNum;// 现手
        TextView buyPrice;// 买入价
        TextView buyNum;// 买入量
        TextView sellPrice;// 卖出价
        TextView sellNum;// 卖出量
        TextView avgPrice;// 均价
        TextView countNum;// 总量
        TextView countMoney;// 总额
    }
}
