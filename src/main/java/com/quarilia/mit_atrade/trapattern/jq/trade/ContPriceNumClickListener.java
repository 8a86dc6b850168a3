/*
 * Handles clicks on btnContPriceNum. It resets the detail image buttons, flips detailToggle, and
 * queries key "NUM" into detailAdapter with progressDetail. The request then goes to a new
 * ButtonTask.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.view.View;

import com.quarilia.mit_atrade.trapattern.common.bean.TradeRequest;
import com.quarilia.mit_atrade.trapattern.common.task.ButtonTask;

final class ContPriceNumClickListener implements View.OnClickListener {
	
	final PreOrdersFragment outer;
	
	ContPriceNumClickListener(PreOrdersFragment fragment) {
		this.outer = fragment;
	}

	@Override
	public final void onClick(View v) {
		ButtonTask.resetButtons(outer.detailButtons);
		TradeRequest request = new TradeRequest();
		// Shares detailToggle with BailMoneyLoseClickListener, so the value sent depends on the
		// last click on either detail button.
		if(outer.detailToggle == 0)
			outer.detailToggle = 1;
		else
			outer.detailToggle = 0;
		outer.queryHelper.query(request, outer.ibtnContPriceNum, outer.detailToggle, outer.progressDetail, "NUM", outer.detailAdapter);
		new ButtonTask().execute(request);
	}

}
