/*
 * Holds the bottom-menu look: per-item titles, icon and background resource ids, plus the active
 * ids. The constructor keeps the given arrays as they are, so callers must not change them later.
 * The getters hand out clones instead.
 */
package com.quarilia.mit_atrade.commons.widget.menu.config;

/**
 * 底部菜单配置：标题和各状态图片。数组取值返回副本，调用方改写后不影响下一个页面。
 */
public class MenuConfig {
	private final String[] titles;
	private final int[] unselectedIds;
	private final int[] selectedIds;
	private final int[] backgroundIds;
	private final int activeSelectedId;
	private final int activeBackgroundId;

	public MenuConfig(String[] titles, int[] unselectedIds, int[] selectedIds, int[] backgroundIds,
			int activeSelectedId, int activeBackgroundId) {
		this.titles = titles;
		this.unselectedIds = unselectedIds;
		this.selectedIds = selectedIds;
		this.backgroundIds = backgroundIds;
		this.activeSelectedId = activeSelectedId;
		this.activeBackgroundId = activeBackgroundId;
	}

	public String[] getTitles() {
		return titles.clone();
	}

	public int[] getUnselectedIds() {
		return unselectedIds.clone();
	}

	public int[] getSelectedIds() {
		return selectedIds.clone();
	}

	public int[] getBackgroundIds() {
		return backgroundIds.clone();
	}

	/**
	 * MenuLayout compares this with each entry's selected id to choose the highlighted item.
	 */
	public int getActiveSelectedId() {
		return activeSelectedId;
	}

	public int getActiveBackgroundId() {
		return activeBackgroundId;
	}
}
