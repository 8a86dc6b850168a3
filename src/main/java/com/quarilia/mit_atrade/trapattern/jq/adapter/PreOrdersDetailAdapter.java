/*
 * Renders one row per contract in the unfilled-report detail list, reusing row views through a
 * ViewHolder stored as the view's tag. Each row shows the ware name, a buy or sell label chosen
 * from BUYORSAL, the price and quantity, the margin, and the holding profit or loss coloured by
 * its sign. The context must be an Activity, because the row layout is inflated through its layout
 * inflater.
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
 * 未成交回报明细（每个合同一行）：商品/方向、价格/数量、保证金/盈亏(HOLDLOSS)
 */
public final class PreOrdersDetailAdapter extends BaseListAdapter {

	public PreOrdersDetailAdapter(Context context, ArrayList data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its six text views; a recycled row
		// already carries its holder in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.jq_trade_pre_orders_detail_item, null);
			holder.wareName = (TextView) view.findViewById(R.id.tv_ware_name);
			holder.buyOrSal = (TextView) view.findViewById(R.id.tv_buy_or_sal);
			holder.price = (TextView) view.findViewById(R.id.tv_price);
			holder.num = (TextView) view.findViewById(R.id.tv_num);
			holder.bailMoney = (TextView) view.findViewById(R.id.tv_bail_money);
			holder.holdLoss = (TextView) view.findViewById(R.id.tv_hold_loss);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Map map = (Map) dataList.get(position);
		CommonUtils.setStyledText(holder.wareName, CommonUtils.DEFAULT_COLOR, (String) map.get("WARENAME"), CommonUtils.FORMAT_TEXT);
		// Only the exact string "B" gives the buy label in buy colour; any other value, including
		// a missing one, shows the sell label in sell colour.
		if ("B".equals(map.get("BUYORSAL")))
			CommonUtils.setStyledText(holder.buyOrSal, CommonUtils.BUY_COLOR, "买", CommonUtils.FORMAT_TEXT);
		else
			CommonUtils.setStyledText(holder.buyOrSal, CommonUtils.SELL_COLOR, "卖", CommonUtils.FORMAT_TEXT);
		CommonUtils.setStyledText(holder.price, CommonUtils.PRICE_COLOR, (String) map.get("PRICE"), CommonUtils.FORMAT_PRICE);
		CommonUtils.setStyledText(holder.num, CommonUtils.NUM_COLOR, (String) map.get("NUM"), CommonUtils.FORMAT_NUMBER);
		CommonUtils.setStyledText(holder.bailMoney, CommonUtils.DEFAULT_COLOR, (String) map.get("BAILMONEY"), CommonUtils.FORMAT_PRICE);
		// The parsed value only chooses the colour, and the original string is what gets shown:
		// "-12.5" gets the negative colour, "0" the zero colour and "3" the positive colour.
		double loss = DecimalParser.parseDouble((String) map.get("HOLDLOSS"));
		CommonUtils.setStyledText(holder.holdLoss, loss < 0 ? CommonUtils.NEGATIVE_COLOR : loss == 0 ? CommonUtils.ZERO_COLOR : CommonUtils.POSITIVE_COLOR,
				(String) map.get("HOLDLOSS"), CommonUtils.FORMAT_PRICE);
		return view;
	}

	/**
	 * Caches the row's six text views so getView skips findViewById on recycled rows.
	 */
	private static final class ViewHolder {
		TextView wareName; // 商品名称
		TextView buyOrSal; // 买卖方向
		TextView price; // 合同价
		TextView num; // 数量
		TextView bailMoney; // 保证金
		TextView holdLoss; // 持仓盈亏
	}
}
