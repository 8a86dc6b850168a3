package com.quarilia.mit_atrade.market.activity;

/**
 * The bars shown do not fill a screen (or the user panned to the first one): moves to the next
 * older page and asks for it.
 */
final class HistoryLoadRunnable implements Runnable {

    HistoryLoadRunnable(AtyTimesharingKLine.QuoteReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // pageIndex is static and is read by the request, so it has to be raised before that
        // request runs.
        ++AtyTimesharingKLine.pageIndex;
        new NextPageLoadRunnable(receiver).run();
    }

    final AtyTimesharingKLine.QuoteReceiver receiver;
}
