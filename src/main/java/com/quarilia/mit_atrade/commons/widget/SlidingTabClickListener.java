/*
 * Handles a tap on one tab of WidgetSlidingTab. The clicked view's Integer tag gives the position,
 * and the old selection is kept as previousPosition before it is overwritten. Tab states are then
 * refreshed, and any listeners that are set are told.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.view.View;

/**
 * 标签点击：选中该标签并通知监听
 */
final class SlidingTabClickListener implements View.OnClickListener {
    private final WidgetSlidingTab tab;

    SlidingTabClickListener(WidgetSlidingTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        int pos = ((Integer) v.getTag()).intValue();
        tab.previousPosition = tab.selectedPosition;
        tab.selectedPosition = pos;
        tab.updateTabEnabled();
        if (tab.tabSelectedListener != null) {
            tab.tabSelectedListener.onTabSelected(pos);
        }
        if (tab.tabEdgeListener != null) {
            // The first test wins: with tabCount 1, position 0 gives onFirstTab only; with
            // tabCount 3, position 2 gives onLastTab.
            if (pos == 0) {
                tab.tabEdgeListener.onFirstTab();
            } else if (pos == tab.tabCount - 1) {
                tab.tabEdgeListener.onLastTab();
            } else {
                tab.tabEdgeListener.onMiddleTab();
            }
        }
    }
}
