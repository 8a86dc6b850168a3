package com.quarilia.mit_atrade.market.activity;

/**
 * Posted after a chart was given data: redraws it and ends the first-load state, so later
 * replies keep the window the user panned to.
 */
final class ChartRefreshRunnable implements Runnable {

    ChartRefreshRunnable(AtyTimesharingKLine activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.chartView.redraw();
        // This runs after the redraw, so the redraw itself still sees the first-load state.
        AtyTimesharingKLine.clearInitialLoad(activity);
    }

    final AtyTimesharingKLine activity;
}
