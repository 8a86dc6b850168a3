/*
 * Renders one row per product in the unfilled-report summary, reusing row views through a
 * ViewHolder stored as the view's tag. Each row shows the product name, the holding profit or loss
 * coloured by its sign, the buy and sell holdings with their average prices, and the net holding.
 * The context must be an Activity, because the row layout is inflated through its layout inflater.
 */
package com.quarilia.mit_atrade.trapattern.jq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 未成交回报合计（每个商品一行）：商品/盈亏(HOLDLOSE)、买持仓/买均价、卖持仓/卖均价、净持仓
 */
public final class PreOrdersSummaryAdapter extends BaseListAdapter {

	public PreOrdersSummaryAdapter(Context context, ArrayList data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its seven text views; a recycled row
		// already carries its holder in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.jq_trade_pre_orders_summary_item, null);
			holder.wareName = (TextView) view.findViewById(R.id.tv_ware_name);
			holder.holdLose = (TextView) view.findViewById(R.id.tv_hold_lose);
			holder.bHoldNum = (TextView) view.findViewById(R.id.tv_b_hold_num);
			holder.bAvgPrice = (TextView) view.findViewById(R.id.tv_b_avg_price);
			holder.sHoldNum = (TextView) view.findViewById(R.id.tv_s_hold_num);
			holder.sAvgPrice = (TextView) view.findViewById(R.id.tv_s_avg_price);
			holder.netNum = (TextView) view.findViewById(R.id.tv_net_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Map map = (Map) dataList.get(position);
		CommonUtils.setStyledText(holder.wareName, CommonUtils.DEFAULT_COLOR, (String) map.get("WARENAME"), CommonUtils.FORMAT_TEXT);
		// This list reads the key HOLDLOSE, while the detail list reads HOLDLOSS. The parsed value
		// only picks the colour: negative, zero or positive, as in "-5", "0" and "8".
		double lose = DecimalParser.parseDouble((String) map.get("HOLDLOSE"));
		CommonUtils.setStyledText(holder.holdLose, lose < 0 ? CommonUtils.NEGATIVE_COLOR : lose == 0 ? CommonUtils.ZERO_COLOR : CommonUtils.POSITIVE_COLOR,
				(String) map.get("HOLDLOSE"), CommonUtils.FORMAT_PRICE);
		// Buy figures always use the buy colour and sell figures the sell colour, whatever their
		// value.
		CommonUtils.setStyledText(holder.bHoldNum, CommonUtils.BUY_COLOR, (String) map.get("BHOLDNUM"), CommonUtils.FORMAT_NUMBER);
		CommonUtils.setStyledText(holder.bAvgPrice, CommonUtils.PRICE_COLOR, (String) map.get("BAVGPRICE"), CommonUtils.FORMAT_PRICE);
		CommonUtils.setStyledText(holder.sHoldNum, CommonUtils.SELL_COLOR, (String) map.get("SHOLDNUM"), CommonUtils.FORMAT_NUMBER);
		CommonUtils.setStyledText(holder.sAvgPrice, CommonUtils.PRICE_COLOR, (String) map.get("SAVGPRICE"), CommonUtils.FORMAT_PRICE);
		// NETNUM is shown as received; it is not derived here from BHOLDNUM and SHOLDNUM.
		CommonUtils.setStyledText(holder.netNum, CommonUtils.NUM_COLOR, (String) map.get("NETNUM"), CommonUtils.FORMAT_NUMBER);
		return view;
	}

	/**
	 * Caches the row's seven text views so getView skips findViewById on recycled rows.
	 */
	private static final class ViewHolder {
		TextView wareName; // 商品名称
		TextView holdLose; // 持仓盈亏
		TextView bHoldNum; // 买持仓
		TextView bAvgPrice; // 买均价
		TextView sHoldNum; // 卖持仓
		TextView sAvgPrice; // 卖均价
		TextView netNum; // 净持仓
	}
}
