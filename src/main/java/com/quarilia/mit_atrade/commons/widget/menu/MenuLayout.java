/*
 * Vertical page layout: the children it already holds become the page content, and initMenu adds a
 * bar of menu items as the last child. Call setMenuItems first, then call initMenu once after the
 * content views are in place. Each item's list index is stored as its tag, and onClick maps that
 * index to the MENU_ constants to open the quotation, optional or trade screen.
 */
package com.quarilia.mit_atrade.commons.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.market.activity.optional.AtyOptional;
import com.quarilia.mit_atrade.market.activity.optional.OtcAtyOptional;
import com.quarilia.mit_atrade.market.activity.optional.SaleAtyOptional;
import com.quarilia.mit_atrade.market.activity.optional.TZPActiyOptional;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.util.List;

/**
 * 带底部菜单的页面布局：先加入的子视图是页面内容，initMenu在其下方加一排菜单项。
 * 菜单项：0 行情，1 自选（按交易模式），2 交易。
 */
public class MenuLayout extends LinearLayout implements View.OnClickListener {
	public static final int MENU_QUOTATION = 0;
	public static final int MENU_OPTIONAL = 1;
	public static final int MENU_TRADE = 2;

	private List<MenuEntry> menuItems;

	public MenuLayout(Context context) {
		super(context);
	}

	public void setMenuItems(List<MenuEntry> menuItems) {
		this.menuItems = menuItems;
	}

	public void initMenu() {
		// 页面内容占满菜单以上的空间
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(HORIZONTAL);
		int activeId = ATradeApp.tradeConfig.getMenuConfig().getActiveSelectedId();
		for (int i = 0; i < menuItems.size(); i++) {
			MenuEntry entry = menuItems.get(i);
			TextView item = new TextView(getContext());
			item.setText(entry.getTitle());
			item.setGravity(Gravity.CENTER);
			item.setBackgroundResource(entry.getBackgroundId());
			// A StateListDrawable uses the first state that matches, so the empty state set, which
			// matches any state, must be added last.
			StateListDrawable icon = new StateListDrawable();
			icon.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(entry.getSelectedId()));
			icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(entry.getSelectedId()));
			icon.addState(new int[0], getResources().getDrawable(entry.getUnselectedId()));
			item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			// Marks the item of the current page, found by its selected icon id matching the
			// config's active id.
			item.setSelected(entry.getSelectedId() == activeId);
			item.setTag(i);
			item.setOnClickListener(this);
			bar.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		// The index comes from the tag set in initMenu, so list order must follow MENU_QUOTATION,
		// MENU_OPTIONAL and MENU_TRADE; an index above 2 does nothing.
		int index = (Integer) v.getTag();
		if (index == MENU_QUOTATION) {
			ATradeApp.startQuotation(context);
		} else if (index == MENU_OPTIONAL) {
			Intent intent = new Intent();
			if (TradePattern.OTC.equals(ATradeApp.tradePattern)) {
				intent.setClass(context, OtcAtyOptional.class);
			} else if (TradePattern.TZP.equals(ATradeApp.tradePattern)) {
				intent.setClass(context, TZPActiyOptional.class);
			} else if (TradePattern.SALE.equals(ATradeApp.tradePattern)) {
				intent.setClass(context, SaleAtyOptional.class);
			} else {
				intent.setClass(context, AtyOptional.class);
			}
			// CLEAR_TOP clears the activities above the target when the target is already in the
			// task; afterwards the current screen, whose context must be an Activity, is finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity) context).finish();
		} else if (index == MENU_TRADE) {
			ATradeApp.startTrade(context);
		}
	}
}
