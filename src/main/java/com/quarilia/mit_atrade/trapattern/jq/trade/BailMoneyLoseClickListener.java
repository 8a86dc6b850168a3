/*
 * Handles clicks on btnBailMoneyLose. It resets the detail image buttons, flips the shared
 * detailToggle, and queries with key "HOLDLOSS" into the detail adapter. It then hands the same
 * TradeRequest to a new ButtonTask.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.view.View;

import com.quarilia.mit_atrade.trapattern.common.bean.TradeRequest;
import com.quarilia.mit_atrade.trapattern.common.task.ButtonTask;

final class BailMoneyLoseClickListener implements View.OnClickListener {
	
	final PreOrdersFragment outer;
	
	BailMoneyLoseClickListener(PreOrdersFragment fragment) {
		this.outer = fragment;
	}

	@Override
	public final void onClick(View v) {
		ButtonTask.resetButtons(outer.detailButtons);
		TradeRequest request = new TradeRequest();
		// detailToggle is shared with ContPriceNumClickListener and starts at 1 after init, so
		// clicks alternate 0, 1, 0 across both buttons.
		if(outer.detailToggle == 0)
			outer.detailToggle = 1;
		else
			outer.detailToggle = 0;
		outer.queryHelper.query(request, outer.ibtnBailMoneyLose, outer.detailToggle, outer.progressDetail, "HOLDLOSS", outer.detailAdapter);
		new ButtonTask().execute(request);
	}

}
