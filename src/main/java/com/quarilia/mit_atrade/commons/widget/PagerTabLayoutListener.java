/*
 * Runs once after the strip's first layout, when tab positions are known: it unregisters itself,
 * then reads the pager's current page and scrolls that tab into view.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.view.ViewTreeObserver;

/**
 * 首次布局后滚动到当前页的标签
 */
final class PagerTabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final WidgetPagerSlidingTabStrip strip;

    PagerTabLayoutListener(WidgetPagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onGlobalLayout() {
        strip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        strip.currentPosition = strip.viewPager.getCurrentItem();
        strip.scrollToChild(strip.currentPosition, 0);
    }
}
