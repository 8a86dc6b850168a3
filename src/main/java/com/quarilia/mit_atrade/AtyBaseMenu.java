/*
 * Abstract base activity that wraps a subclass's layout in a vertical MenuLayout with a menu built
 * from the shared TradeConfig. onCreate sets up the menu layout, inflates getLayoutResId() into it
 * and calls initView. It then builds the items with getSelectedIndex() marked active, runs
 * initMenu, calls the parent onCreate, and calls initData last. refreshData runs on every resume,
 * including the first one after creation.
 */
package com.quarilia.mit_atrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarilia.mit_atrade.commons.base.activity.AtyBase;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.widget.menu.MenuEntry;
import com.quarilia.mit_atrade.commons.widget.menu.MenuLayout;
import com.quarilia.mit_atrade.commons.widget.menu.config.MenuConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class AtyBaseMenu extends AtyBase
{

	private static final String TAG = Logger.tagOf(AtyBaseMenu.class);

	/**
	 * 主界面
	 */
	protected View contentView;
	/**
	 * 菜单布局
	 */
	protected MenuLayout menuLayout;

	/**
	 * 布局ID
	 */
	public abstract int getLayoutResId();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void refreshData();

	public abstract int getSelectedIndex();

	// 布局由getLayoutResId()提供
	@Override
	public void setContentView(int layoutResID)
	{
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		menuLayout = new MenuLayout(this);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setLayoutParams(layoutParams);
		// This calls the View overload; only the int overload is emptied, so a subclass cannot
		// replace the menu wrapper by passing a layout id.
		setContentView(menuLayout);

		inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(getLayoutResId(), null);
		menuLayout.addView(contentView);

		initView();
		// Menu items are built after initView, so a subclass's views already exist when the menu
		// is attached.
		menuLayout.setMenuItems(buildMenuItems(getSelectedIndex()));
		menuLayout.initMenu();
		
		// The parent onCreate runs only after the content view is in place, and initData runs
		// after it.
		super.onCreate(savedInstanceState);
		initData();
	}

	private LayoutInflater inflater;

	/**
	 * 构造菜单的数据列表
	 */
	public static List<MenuEntry> buildMenuItems(int selectedIndex)
	{
		List<MenuEntry> items = new ArrayList<MenuEntry>();
		MenuConfig config = ATradeApp.tradeConfig.getMenuConfig();
		String[] titles = config.getTitles();
		int[] unselected = config.getUnselectedIds();
		int[] selected = config.getSelectedIds();
		int[] bg = config.getBackgroundIds();
		// An out-of-range index just leaves every item with its default icons. The config arrays
		// are copies, so the config is left unchanged; they must each be at least as long as titles.
		if (selectedIndex < titles.length)
		{
			// For example, selectedIndex 2 gives the third entry the active selected icon and the
			// active background, while every other entry keeps its configured ids.
			selected[selectedIndex] = config.getActiveSelectedId();
			bg[selectedIndex] = config.getActiveBackgroundId();
		}
		for (int i = 0; i < titles.length; i++)
		{
			MenuEntry menuItem = new MenuEntry();
			menuItem.setTitle(titles[i]);
			menuItem.setBackgroundId(bg[i]);
			menuItem.setUnselectedId(unselected[i]);
			menuItem.setSelectedId(selected[i]);
			items.add(menuItem);
		}
		return items;
	}

	@Override
	protected void onDestroy()
	{
		// Drops the view references before the parent's teardown so the destroyed activity's views
		// are not held by this object.
		if (inflater != null)
		{
			inflater = null;
		}
		if (menuLayout != null)
		{
			menuLayout = null;
		}
		if (contentView != null)
		{
			contentView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logInfo(TAG, "===>onResume");
		// Runs on every resume, so subclasses reload their data whenever the screen returns to the
		// foreground.
		refreshData();
	}

}
