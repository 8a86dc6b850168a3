package com.quarilia.mit_atrade.market.activity.optional;

import android.os.Bundle;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.widget.menu.MenuLayout;
import com.quarilia.mit_atrade.market.activity.quotation.AtyQuotation;
import com.quarilia.mit_atrade.market.helper.OptionStore;

import java.util.List;

/**
 * 自选行情（聚期、农发现货）：行情列表只列出已存自选品种
 */
public class AtyOptional extends AtyQuotation {
	private OptionStore optionStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate so it already exists if the base setup calls getWareList.
		optionStore = new OptionStore(this, ATradeApp.tradePattern);
		super.onCreate(savedInstanceState);
		// get(1) requires at least two configured titles.
		titleView.setText(ATradeApp.tradeConfig.getTitles().get(1));
	}

	@Override
	protected void onStart() {
		// 在绑定行情服务之前，连接后订阅自选品种
		optionStore.subscribeSaved();
		super.onStart();
	}

	@Override
	protected void onPause() {
		// 离开自选：下一个行情页面连接时订阅全部品种，而非自选品种
		ATradeApp.subscribeCode = "";
		super.onPause();
	}

	@Override
	protected List getWareList() {
		// Saved order; codes absent from productMap are left out.
		return optionStore.getSavedWares();
	}

	@Override
	public int getSelectedIndex() {
		return MenuLayout.MENU_OPTIONAL;
	}
}
