package com.quarilia.mit_atrade.market.activity.quotation;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

/**
 * Page listener that only logs the selected page index; scrolling events are ignored.
 */
final class DuoPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

	DuoPageChangeListener(DuoAtyQuotation duoatyquotation) {
        quotation = duoatyquotation;
	}

	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	@Override
	public final void onPageScrolled(int i, float f, int j) {
	}

	@Override
	public final void onPageSelected(int i) {
		Logger.logError(DuoAtyQuotation.TAG,
				"######\u5207\u6362\u884C\u60C5\u81F3\uFF1A" + i);
	}

	final DuoAtyQuotation quotation;
}
