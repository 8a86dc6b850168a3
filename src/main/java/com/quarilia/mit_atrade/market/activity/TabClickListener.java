package com.quarilia.mit_atrade.market.activity;

import android.view.View;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.widget.WidgetSlidingTab;

/**
 * A period tab was chosen: remembers the period, empties the chart, shows the loading state and
 * requests the new period's data.
 */
final class TabClickListener implements WidgetSlidingTab.TabSelectedListener {

    TabClickListener(AtyTimesharingKLine activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(int pos) {
        // pos indexes PERIOD_CODES directly, so there must be no more tabs than period codes.
        ATradeApp.tradeConfig.setPeriodIndex(pos, PollingHelper.PERIOD_CODES[pos]);
        // Reset together with the chart, since both belong to the previous period.
        activity.scrollCount = 0;
        activity.resetChartState();
        activity.loadingBar.setVisibility(View.VISIBLE);
        activity.timeLineLayout.setVisibility(View.GONE);
        // Re-enabled when the reply arrives.
        activity.prevArrow.setEnabled(false);
        activity.nextArrow.setEnabled(false);
        activity.chartView.setEnabled(false);
        // Runs off the main thread for the same reason as in SocketServiceConnection.
        new Thread(new ProductSwitchRunnable(activity)).start();
    }

    final AtyTimesharingKLine activity;
}
