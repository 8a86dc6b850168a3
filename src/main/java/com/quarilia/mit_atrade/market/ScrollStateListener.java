/*
 * Updates the left and right scroll arrow images whenever the synced horizontal list stops
 * scrolling, lighting only the directions in which there is still content.
 */
package com.quarilia.mit_atrade.market;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.market.activity.listview.SyncHorizontalScrollView;

final class ScrollStateListener implements SyncHorizontalScrollView.ScrollStateListener {
	private final NewFragQuotation owner;

	ScrollStateListener(NewFragQuotation owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChanged(SyncHorizontalScrollView.ScrollState scrollState) {
		if (SyncHorizontalScrollView.ScrollState.IDLE.equals(scrollState)) {
			if (owner.contentScrollView.getScrollX() == 0) {
				owner.leftArrow.setImageResource(R.drawable.left_arrow_default);
				owner.rightArrow.setImageResource(R.drawable.right_arrow_active);
			} else if (owner.contentScrollView.getScrollX() == (owner.rightListView.getWidth() - owner.contentScrollView.getWidth())) {
				owner.leftArrow.setImageResource(R.drawable.left_arrow_active);
				owner.rightArrow.setImageResource(R.drawable.right_arrow_default);
			} else {
				owner.leftArrow.setImageResource(R.drawable.left_arrow_active);
				owner.rightArrow.setImageResource(R.drawable.right_arrow_active);
			}
		}
	}
}
