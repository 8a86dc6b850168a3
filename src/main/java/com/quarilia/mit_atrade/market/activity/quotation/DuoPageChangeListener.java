/*
 * Logs the index of each page a ViewPager selects, under DuoAtyQuotation's tag. The scroll and
 * scroll-state callbacks are left empty.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

final class DuoPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

	DuoPageChangeListener(DuoAtyQuotation duoatyquotation) {
        quotation = duoatyquotation;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The message is logged at error level, with the selected position appended to a fixed
		// prefix.
		Logger.logError(DuoAtyQuotation.TAG,
				"######\u5207\u6362\u884C\u60C5\u81F3\uFF1A" + position);
	}

	final DuoAtyQuotation quotation;
}
