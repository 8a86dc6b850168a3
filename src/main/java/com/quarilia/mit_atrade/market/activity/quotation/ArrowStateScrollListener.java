/*
 * Updates the two arrow images of a NewAtyQuotation to match the horizontal scroll position of its
 * content view. It acts only when the scroll state reports IDLE, so the arrows are not redrawn
 * while a scroll is still moving. The position selects one of three image pairs: one for the left
 * edge, one for the right edge and one for anywhere in between.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import com.quarilia.mit_atrade.market.activity.listview.SyncHorizontalScrollView;

final class ArrowStateScrollListener implements
		com.quarilia.mit_atrade.market.activity.listview.SyncHorizontalScrollView.ScrollStateListener {

	ArrowStateScrollListener(NewAtyQuotation newatyquotation) {
        this.quotation = newatyquotation;
	}

	@Override
	public final void onStateChanged(SyncHorizontalScrollView.ScrollState scrollstate) {
		if (com.quarilia.mit_atrade.market.activity.listview.SyncHorizontalScrollView.ScrollState.IDLE
				.equals(scrollstate))
			if (quotation.contentScrollView.getScrollX() == 0) {
				quotation.leftArrow
						.setImageResource(com.quarilia.mit_atrade.E279.R.drawable.left_arrow_default);
				quotation.rightArrow
						.setImageResource(com.quarilia.mit_atrade.E279.R.drawable.right_arrow_active);
			} else if (quotation.contentScrollView.getScrollX() == quotation.rightListView
					.getWidth()
					- quotation.contentScrollView.getWidth()) {
				quotation.leftArrow
						.setImageResource(com.quarilia.mit_atrade.E279.R.drawable.left_arrow_active);
				quotation.rightArrow
						.setImageResource(com.quarilia.mit_atrade.E279.R.drawable.right_arrow_default);
			} else {
				quotation.leftArrow
						.setImageResource(com.quarilia.mit_atrade.E279.R.drawable.left_arrow_active);
				quotation.rightArrow
						.setImageResource(com.quarilia.mit_atrade.E279.R.drawable.right_arrow_active);
			}
	}

	final NewAtyQuotation quotation;
}
