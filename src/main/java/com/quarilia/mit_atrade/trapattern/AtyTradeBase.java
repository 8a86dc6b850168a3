package com.quarilia.mit_atrade.trapattern;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.widget.menu.MenuLayout;
import com.quarilia.mit_atrade.trapattern.common.activity.AtySet;
import com.quarilia.mit_atrade.trapattern.common.bean.TradeAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易页面基类：标题栏、页签（每个页签一个列表）、底部菜单（选中"交易"）。
 * 页面每次回到前台时由loadLists()在后台经该模式的请求类重新加载各列表。
 */
public abstract class AtyTradeBase extends AtyFragmentBaseMenu implements View.OnClickListener {
	protected LinearLayout tabs;
	protected FrameLayout pages;

	/**
	 * 加载各列表（ListLoadTask）
	 */
	protected abstract void loadLists();

	@Override
	protected void initParams() {
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ibtnBack).setVisibility(View.GONE);
		findViewById(R.id.ibtnSet).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("交易");
		tabs = (LinearLayout) findViewById(R.id.trade_tabs);
		pages = (FrameLayout) findViewById(R.id.trade_pages);
	}

	@Override
	public int getLayoutId() {
		return R.layout.trade_lists;
	}

	@Override
	public int getMenuId() {
		return MenuLayout.MENU_TRADE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadLists();
	}

	/**
	 * 加一个页签和它的列表，先显示第一个
	 */
	protected ListView addList(String title, BaseListAdapter adapter) {
		Button tab = new Button(this);
		tab.setText(title);
		// The tag is the index this list gets in pages. Tabs and pages stay aligned only if both
		// are added through addList.
		tab.setTag(Integer.valueOf(pages.getChildCount()));
		tab.setSelected(pages.getChildCount() == 0);
		tab.setOnClickListener(this);
		tabs.addView(tab);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setVisibility(pages.getChildCount() == 0 ? View.VISIBLE : View.GONE);
		pages.addView(list);
		return list;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnSet) {
			startActivity(new Intent(this, AtySet.class));
			return;
		}
		// 页签：显示它的列表
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The tag is an Integer and equals(i) boxes i, so this compares by value. Only ibtnSet
			// and tabs from addList may share this listener.
			pages.getChildAt(i).setVisibility(v.getTag().equals(i) ? View.VISIBLE : View.GONE);
			tabs.getChildAt(i).setSelected(v.getTag().equals(i));
		}
	}

	/**
	 * 请求参数：当前模式的交易账户
	 */
	protected Map account() {
		return account(ATradeApp.tradePattern);
	}

	/**
	 * 请求参数：给定模式的交易账户
	 */
	public static Map account(TradePattern pattern) {
		// TradeAccount fields start as "", so an account that was never filled in sends empty
		// TRADERID and TRADEPWD.
		TradeAccount account = ATradeApp.tradeConfig.getTrader(pattern);
		Map params = new HashMap();
		params.put("TRADERID", account.getTraderId());
		params.put("TRADEPWD", account.getTradePwd());
		return params;
	}

	/**
	 * 后台发出一个操作请求，提示应答的MSG，成功后重新加载各列表
	 */
	protected abstract class ActionTask extends AsyncTask<Void, Void, Map> {
		protected abstract Map send();

		@Override
		protected Map doInBackground(Void... params) {
			return send();
		}

		@Override
		protected void onPostExecute(Map result) {
			// The MSG toast shows on failure too; only success reloads the lists.
			if (CommonUtils.hasMessage(result)) {
				// onPostExecute runs on the main thread, where the Toast must be shown.
				Toast.makeText(AtyTradeBase.this, result.get("MSG").toString(), Toast.LENGTH_SHORT).show();
			}
			if (CommonUtils.isSuccess(result)) {
				loadLists();
			}
		}
	}
}
