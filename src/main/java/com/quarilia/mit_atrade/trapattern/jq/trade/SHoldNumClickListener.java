/*
 * Handles clicks on btnSHoldNumSalAvgPrice. It resets the summary image buttons, flips holdToggle,
 * and asks queryHelper for key "SHOLDNUM" with progressSummary and summaryAdapter. The request
 * then goes to a new ButtonTask.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.view.View;

import com.quarilia.mit_atrade.trapattern.common.bean.TradeRequest;
import com.quarilia.mit_atrade.trapattern.common.task.ButtonTask;

final class SHoldNumClickListener implements View.OnClickListener {
	
	final PreOrdersFragment outer;
	
	SHoldNumClickListener(PreOrdersFragment fragment) {
		this.outer = fragment;
	}

	@Override
	public final void onClick(View v) {
		ButtonTask.resetButtons(outer.holdButtons);
		TradeRequest request = new TradeRequest();
		// The toggle is shared by all four summary buttons; after init sets it to 1, the first
		// such click sends 0.
		if(outer.holdToggle == 0)
			outer.holdToggle = 1;
		else
			outer.holdToggle = 0;
		outer.queryHelper.query(request,
				outer.ibtnSHoldNumSalAvgPrice,
				outer.holdToggle,
				outer.progressSummary,
				"SHOLDNUM", outer.summaryAdapter);
		new ButtonTask().execute(request);
	}

}
