/*
 * Click handler bound to one tab index: tapping the tab moves the strip's ViewPager to that page,
 * and the position is fixed when the listener is made.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.view.View;

/**
 * 标签点击：翻到对应页
 */
final class PagerTabClickListener implements View.OnClickListener {
    private final WidgetPagerSlidingTabStrip strip;
    private final int position;

    PagerTabClickListener(WidgetPagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        strip.viewPager.setCurrentItem(position);
    }
}
