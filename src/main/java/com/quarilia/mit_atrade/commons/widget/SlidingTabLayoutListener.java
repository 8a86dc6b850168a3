/*
 * One-shot layout callback: after the first layout it unregisters itself and applies
 * updateTabEnabled, so the selected tab starts out disabled.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.view.ViewTreeObserver;

/**
 * 首次布局后按当前选中项设置标签的可用状态（选中的标签不可用）
 */
final class SlidingTabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final WidgetSlidingTab tab;

    SlidingTabLayoutListener(WidgetSlidingTab tab) {
        this.tab = tab;
    }

    @Override
    public void onGlobalLayout() {
        tab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        tab.updateTabEnabled();
    }
}
