package com.quarilia.mit_atrade.market.activity;

import android.view.View;

import com.quarilia.mit_atrade.commons.widget.WidgetSlidingTab;

/**
 * Shows the left/right tab buttons only where there is a tab to move to.
 */
final class TabChangeListener implements WidgetSlidingTab.TabEdgeListener {

    TabChangeListener(AtyTimesharingKLine activity) {
        this.activity = activity;
    }

    /**
     * On the last tab there is nothing further right, so only the left button shows.
     */
    @Override
    public final void onLastTab() {
        activity.leftButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        activity.rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onFirstTab() {
        activity.leftButton.setVisibility(View.INVISIBLE);
        activity.rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onMiddleTab() {
        activity.leftButton.setVisibility(View.VISIBLE);
        activity.rightButton.setVisibility(View.VISIBLE);
    }

    final AtyTimesharingKLine activity;
}
