/*
 * Plain holder for one bottom-menu item. MenuLayout shows selectedId when the item is pressed or
 * selected and unselectedId otherwise. It also compares selectedId with the menu config's active
 * id to mark the current page.
 */
package com.quarilia.mit_atrade.commons.widget.menu;

/**
 * 底部菜单的一项：标题、背景、未选中和选中时的图标
 */
public class MenuEntry {
	private String title;
	private int backgroundId;
	private int unselectedId;
	private int selectedId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public int getUnselectedId() {
		return unselectedId;
	}

	public void setUnselectedId(int unselectedId) {
		this.unselectedId = unselectedId;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}
}
