package com.quarilia.mit_atrade.trapattern;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AtyBaseMenu;
import com.quarilia.mit_atrade.commons.widget.menu.MenuLayout;

/**
 * 以Fragment为内容、带底部菜单的页面基类（AtyBaseMenu的FragmentActivity版本）
 */
public abstract class AtyFragmentBaseMenu extends FragmentActivity {
	/**
	 * 主界面
	 */
	protected View contentView;
	/**
	 * 菜单布局
	 */
	protected MenuLayout menuLayout;

	protected abstract void initParams();

	/**
	 * 内容视图加入后、菜单建立前调用
	 */
	protected abstract void initViews();

	/**
	 * 布局ID
	 */
	public abstract int getLayoutId();

	/**
	 * 底部菜单选中项
	 */
	public abstract int getMenuId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		ATradeApp.getInstance().addActivity(this);
		// Runs before any view is created, so initParams must not touch views.
		initParams();
		menuLayout = new MenuLayout(this);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(menuLayout);
		// Null parent, so the layout root's layout_ attributes are dropped and addView applies
		// LinearLayout defaults.
		contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
		menuLayout.addView(contentView);
		initViews();
		// Runs after initViews, so getMenuId may rely on state set in initParams or initViews.
		menuLayout.setMenuItems(AtyBaseMenu.buildMenuItems(getMenuId()));
		menuLayout.initMenu();
	}

	@Override
	protected void onDestroy() {
		ATradeApp.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
