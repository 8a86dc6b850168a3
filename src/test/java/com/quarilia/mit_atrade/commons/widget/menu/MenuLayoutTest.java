/*
 * Checks the menu that AtyBaseMenu.buildMenuItems builds and MenuLayout lays out, inside a
 * Robolectric activity. For each of three items, the entry for the current screen is highlighted,
 * and clicking it finishes the activity and starts that item's screen. A second test checks that
 * the highlight chosen for one screen does not reach the list built for the next, even though both
 * read the static ATradeApp.tradeConfig.
 */
package com.quarilia.mit_atrade.commons.widget.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AtyBaseMenu;
import com.quarilia.mit_atrade.market.activity.optional.AtyOptional;
import com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation;
import com.quarilia.mit_atrade.trapattern.jq.trade.AtyFragmentTransaction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLayoutTest {

	/**
	 * A plain content view is added first, so after initMenu the menu bar is child 1, with one
	 * child per item in menu order.
	 */
	private static String clickItem(int index) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MenuLayout menu = new MenuLayout(activity);
		menu.addView(new View(activity));
		menu.setMenuItems(AtyBaseMenu.buildMenuItems(index));
		menu.initMenu();
		ViewGroup bar = (ViewGroup) menu.getChildAt(1);
		assertTrue(bar.getChildAt(index).isSelected());
		bar.getChildAt(index).performClick();
		// Opening a screen finishes the current one; the class to check is read from the component
		// of the next started intent.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachItemOpensItsScreenForThePattern() {
		assertEquals(NewAtyQuotation.class.getName(), clickItem(MenuLayout.MENU_QUOTATION));
		assertEquals(AtyOptional.class.getName(), clickItem(MenuLayout.MENU_OPTIONAL));
		assertEquals(AtyFragmentTransaction.class.getName(), clickItem(MenuLayout.MENU_TRADE));
	}

	@Test
	public void highlightDoesNotCarryOverToTheNextScreen() {
		// Both builds read the shared static tradeConfig, so the earlier build for quotation must
		// leave the trade list with the active id on the trade entry, not the quotation entry.
		AtyBaseMenu.buildMenuItems(MenuLayout.MENU_QUOTATION);
		List<MenuEntry> next = AtyBaseMenu.buildMenuItems(MenuLayout.MENU_TRADE);
		int active = ATradeApp.tradeConfig.getMenuConfig().getActiveSelectedId();
		assertFalse(next.get(MenuLayout.MENU_QUOTATION).getSelectedId() == active);
		assertEquals(active, next.get(MenuLayout.MENU_TRADE).getSelectedId());
	}
}
