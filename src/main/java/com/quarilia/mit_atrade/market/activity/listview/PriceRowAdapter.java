/*
 * Feeds a ListView of market quote rows: each element of rows is an EntyMarket whose quote map
 * supplies display strings and whose color map supplies per-field change flags. getView reuses or
 * inflates a row, looks up its fifteen TextViews once and caches them in a PriceRowHolder kept in
 * the view tag, then fills every column from the quote map. Price columns go through
 * CommonUtils.setPriceText with SETPRICE as the reference value, and counts and amounts go through
 * setFormattedText. A flag found in the color map then sets background and text color.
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
import com.quarilia.mit_atrade.commons.util.NumberUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;

import java.math.BigDecimal;
import java.util.List;

public final class PriceRowAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The raw list is held by reference, not copied, and every element must be an EntyMarket
	 * because getView casts each one; after the caller changes it, notifyDataSetChanged is the
	 * usual way to make the ListView query it again.
	 */
	List rows;

	public PriceRowAdapter(Context context, List rows) {
		this.context = context;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so a ListView asks for no rows and never reaches getView,
		// which has no null check of its own.
		return rows != null ? rows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw element; position must lie in 0..size-1 or List.get throws.
		return rows != null ? rows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceRowHolder holder = null;

		// No recycled row is available here, so the layout is inflated and every TextView is
		// resolved once; later binds of this view skip all fifteen findViewById lookups.
		if (convertView == null) {
			holder = new PriceRowHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_right_item, null);
			holder.newPrice = (TextView) convertView
					.findViewById(R.id.tv_new_price);
			holder.raiseLose = (TextView) convertView
					.findViewById(R.id.tv_raise_lose);
			holder.changePercent = (TextView) convertView.findViewById(R.id.tv_zdf);
			holder.openPrice = (TextView) convertView
					.findViewById(R.id.tv_open_price);
			holder.settlePrice = (TextView) convertView
					.findViewById(R.id.tv_setprice);
			holder.highPrice = (TextView) convertView
					.findViewById(R.id.tv_high_price);
			holder.lowPrice = (TextView) convertView
					.findViewById(R.id.tv_low_price);
			holder.nowNum = (TextView) convertView.findViewById(R.id.tv_now_num);
			holder.buyPrice = (TextView) convertView
					.findViewById(R.id.tv_buy_price);
			holder.buyNum = (TextView) convertView.findViewById(R.id.tv_buy_num);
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

			// The holder is kept in the view's tag, which is where the else branch reads it back.
			convertView.setTag(holder);
		} else {
			// Relies on the recycled view having been inflated by this adapter; any other tag type
			// fails the cast.
			holder = (PriceRowHolder) convertView.getTag();
		}


		
		/**
		 * 最新价
		 */
		CommonUtils.setPriceText(holder.newPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"), (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("NEWPRICE"),
				CommonUtils.PRICE_COMPARE);
		
		// A field is recolored only when its key is in the row's color map, and the stored value
		// must be a non-null Integer because it is unboxed with intValue().
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("NEWPRICE")) {
			
				// STATE_DOWN selects UP_BG and STATE_UP selects DOWN_BG, each with LIGHT_TEXT; any
				// other flag value leaves the colors as they were. The other price columns below
				// use the same mapping.
				if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("NEWPRICE")).intValue()) {
					holder.newPrice.setBackgroundColor(CommonUtils.UP_BG);
					holder.newPrice.setTextColor(CommonUtils.LIGHT_TEXT);
				} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("NEWPRICE")).intValue()) {
					holder.newPrice.setBackgroundColor(CommonUtils.DOWN_BG);
					holder.newPrice.setTextColor(CommonUtils.LIGHT_TEXT);
				}
			} 

		
		/**
		 * 涨跌额	
		 */
		CommonUtils.setFormattedText(holder.raiseLose, CommonUtils.PLAIN_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("RAISELOSE"));
		
		// The change amount gets plain formatting instead of a price comparison, but the same
		// direction coloring.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("RAISELOSE")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("RAISELOSE")).intValue()) {
				holder.raiseLose.setBackgroundColor(CommonUtils.UP_BG);
				holder.raiseLose.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("RAISELOSE")).intValue()) {
				holder.raiseLose.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.raiseLose.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}

		/**
		 * 涨跌幅	*
		 */

		CommonUtils.setFormattedText(holder.changePercent,CommonUtils.PLAIN_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("ZDF"));
		// The null check comes before zdf.equals, so a missing value skips the block without a
		// NullPointerException; "--", the literal "null" and values that parse to zero keep the
		// setFormattedText output.
		String zdf = (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("ZDF");
		// 非零值按两位小数四舍五入显示
		if((!"--".equals(zdf))&&(zdf != null)
				&&(!zdf.equals("null"))
				&&(0 != NumberUtil.DecimalParser.toDouble(zdf))) {
			// HALF_UP rounds ties away from zero: "1.235" becomes "1.24", "-0.005" becomes "-0.01"
			// and "3" becomes "3.00". The string must also be a valid BigDecimal literal, or the
			// constructor throws NumberFormatException.
			String scaled = new BigDecimal(zdf).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			// This overwrites the text written by setFormattedText above, so the two calls must
			// stay in this order.
			holder.changePercent.setText(scaled);
		}
		// ZDF flags follow the same STATE_DOWN/STATE_UP mapping as the latest price.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("ZDF")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("ZDF")).intValue()) {
				holder.changePercent.setBackgroundColor(CommonUtils.UP_BG);
				holder.changePercent.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("ZDF")).intValue()) {
				holder.changePercent.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.changePercent.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}

		
		/**
		 * 今开盘*
		 */
		CommonUtils.setPriceText(holder.openPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"), (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("OPENPRICE"),
				CommonUtils.PRICE_COMPARE);
						
		/**
		 * 参考价*
		 */
		CommonUtils.setPriceText(holder.settlePrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"),(String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE") ,
				CommonUtils.PRICE_COMPARE);
		
		/**
		 * 最高价*
		 */
		CommonUtils.setPriceText(holder.highPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"),(String) ((EntyMarket) rows.get(position)).getQuoteMap().get("HIGHPRICE") ,
				CommonUtils.PRICE_COMPARE);
		// The opening and settle prices above are only formatted and never colored by a flag; the
		// settle column passes SETPRICE as both reference and value, so it is compared with
		// itself.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("HIGHPRICE")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("HIGHPRICE")).intValue()) {
				holder.highPrice.setBackgroundColor(CommonUtils.UP_BG);
				holder.highPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("HIGHPRICE")).intValue()) {
				holder.highPrice.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.highPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}
		
		/**
		 * 最低价*
		 */
		CommonUtils.setPriceText(holder.lowPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"),(String) ((EntyMarket) rows.get(position)).getQuoteMap().get("LOWPRICE") ,
				CommonUtils.PRICE_COMPARE);
		// The low price uses the same flag handling as the high price.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("LOWPRICE")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("LOWPRICE")).intValue()) {
				holder.lowPrice.setBackgroundColor(CommonUtils.UP_BG);
				holder.lowPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("LOWPRICE")).intValue()) {
				holder.lowPrice.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.lowPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}
		
		/**
		 * 现量*
		 */
		CommonUtils.setFormattedText(holder.nowNum, CommonUtils.NUMBER_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("NOWNUM"));
		// Quantity columns react only to STATE_FLAT, and only by setting HIGHLIGHT_BG; their text
		// color is never changed, and direction flags are ignored.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("NOWNUM")) {
			if(CommonUtils.STATE_FLAT == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("NOWNUM")).intValue()) {
				holder.nowNum.setBackgroundColor(CommonUtils.HIGHLIGHT_BG);
			}
		}
		
		/**
		 * 买一价*
		 */
		CommonUtils.setPriceText(holder.buyPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"),(String) ((EntyMarket) rows.get(position)).getQuoteMap().get("BUYPRICE1") ,
				CommonUtils.PRICE_COMPARE);
		// The best bid price is formatted against SETPRICE and colored like the other price
		// columns.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("BUYPRICE1")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("BUYPRICE1")).intValue()) {
				holder.buyPrice.setBackgroundColor(CommonUtils.UP_BG);
				holder.buyPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("BUYPRICE1")).intValue()) {
				holder.buyPrice.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.buyPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}
		
		/**
		 * 买一量*
		 */
		CommonUtils.setFormattedText(holder.buyNum, CommonUtils.NUMBER_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("BUYQTY1"));
		// The bid quantity follows the same STATE_FLAT highlight rule as NOWNUM.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("BUYQTY1")) {
			if(CommonUtils.STATE_FLAT == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("BUYQTY1")).intValue()) {
				holder.buyNum.setBackgroundColor(CommonUtils.HIGHLIGHT_BG);
			}
		}
		
		/**
		 * 卖一价*
		 */
		CommonUtils.setPriceText(holder.sellPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"),(String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SALPRICE1") ,
				CommonUtils.PRICE_COMPARE);
		// The best ask price reads SALPRICE1 for both its text and its flag.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("SALPRICE1")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("SALPRICE1")).intValue()) {
				holder.sellPrice.setBackgroundColor(CommonUtils.UP_BG);
				holder.sellPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("SALPRICE1")).intValue()) {
				holder.sellPrice.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.sellPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}
		
		/**
		 * 卖一量*
		 */
		CommonUtils.setFormattedText(holder.sellNum, CommonUtils.NUMBER_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SALQTY1"));
		// The ask quantity uses the key SALQTY1 for both its text and its flag.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("SALQTY1")) {
			if(CommonUtils.STATE_FLAT == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("SALQTY1")).intValue()) {
				holder.sellNum.setBackgroundColor(CommonUtils.HIGHLIGHT_BG);
			}
		}
		

		
		/**
		 * 均价	 	*/
		CommonUtils.setPriceText(holder.avgPrice, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("SETPRICE"),(String) ((EntyMarket) rows.get(position)).getQuoteMap().get("AVGPRICE") ,
				CommonUtils.PRICE_COMPARE);
		// The average price is the last column with direction coloring.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("AVGPRICE")) {
			if(CommonUtils.STATE_DOWN == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("AVGPRICE")).intValue()) {
				holder.avgPrice.setBackgroundColor(CommonUtils.UP_BG);
				holder.avgPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			} else if (CommonUtils.STATE_UP == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("AVGPRICE")).intValue()) {
				holder.avgPrice.setBackgroundColor(CommonUtils.DOWN_BG);
				holder.avgPrice.setTextColor(CommonUtils.LIGHT_TEXT);
			}
		}
		
		/**
		 * 成交笔数	*/
		CommonUtils.setFormattedText(holder.countNum, CommonUtils.NUMBER_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("CONTNUM"));
		// Trade count and trade amount both use NUMBER_FORMAT and only the STATE_FLAT highlight.
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("CONTNUM")) {
			if(CommonUtils.STATE_FLAT == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("CONTNUM")).intValue()) {
				holder.countNum.setBackgroundColor(CommonUtils.HIGHLIGHT_BG);
			}
		}
		
		/**
		 * 成交金额	*/
		CommonUtils.setFormattedText(holder.countMoney, CommonUtils.NUMBER_FORMAT, (String) ((EntyMarket) rows.get(position)).getQuoteMap().get("COUNTMONEY"));
		if (((EntyMarket) rows.get(position)).getColorMap().size() > 0 && ((EntyMarket) rows.get(position)).getColorMap().containsKey("COUNTMONEY")) {
			if(CommonUtils.STATE_FLAT == ((Integer) ((EntyMarket) rows.get(position)).getColorMap().get("COUNTMONEY")).intValue()) {
				holder.countMoney.setBackgroundColor(CommonUtils.HIGHLIGHT_BG);
			}
		}

		// Returns the recycled or newly inflated view, with its holder still in the tag for the
		// next rebind.
		return convertView;
	}
	
	/**
	 * Caches the fifteen column TextViews of one row, filled once at inflation and reused on every
	 * rebind of that view; as a non-static inner class, each instance also holds a reference to
	 * the enclosing adapter.
	 */
	private final class PriceRowHolder {
		TextView newPrice, 		// 最新价
				 raiseLose, 	// 涨跌额
				 changePercent, 	// 涨跌幅
				 openPrice, 	// 开盘价
				 settlePrice, 	// 参考价
				 highPrice, 	// 最高价
				 lowPrice, 		// 最低价
				 nowNum, 		// 现手
				 buyPrice, 		// 买一价
				 buyNum, 		// 买一量
				 sellPrice, 	// 卖一价
				 sellNum, 		// 卖一量
				 avgPrice, 		// 均价
				 countNum, 		// 成交笔数
				 countMoney; 	// 成交金额
	}

}
