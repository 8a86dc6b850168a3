/*
 * Runs as a TimerTask that scans the update times of the shared current model and reports each
 * stale entry to the activity's handler. It holds the model's monitor while it reads the map. For
 * each key last updated more than 500 ms ago, it sends a message with code 11002 and the key as
 * obj.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Message;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

final class StaleQuoteCheckTask extends TimerTask {

	StaleQuoteCheckTask(AtyQuotationBase quotation) {
        this.quotation = quotation;
	}

	@Override
	public final void run() {
		// When there is no current model, the scan is skipped and nothing is sent.
		if (AtyQuotationBase.currentModel != null)
			synchronized (AtyQuotationBase.currentModel) {
				try {
					Map map = AtyQuotationBase.currentModel.getUpdateTimes();
					if (!MapUtil.isEmpty(map)) {
						for (String key : (Set<String>) map.keySet()) {
							Long updateTime = (Long) map.get(key);
							// entry not updated within the last 500 ms
							if (System.currentTimeMillis()
									- updateTime.longValue() > 500L) {
								// Example: an entry updated at 1000 with the current time at 1600
								// is 600 ms old, which is over 500, so it is reported; at 1500 it
								// is exactly 500 and is not reported.
								Message message = quotation.handler
										.obtainMessage(11002);
								message.obj = key;
								message.sendToTarget();
							}
						}
					}
				} catch (Exception e) {
					// Any exception, such as one from the unchecked Long cast, is logged and ends
					// this run, so the keys after the failing one are not checked until the next
					// run.
					Logger.logError(AtyQuotationBase.TAG,
							"3\u3001\u540C\u6B65\u6570\u636E\u51FA\u73B0\u5F02\u5E38=========>");
					e.printStackTrace();
				}
			}
	}

	final AtyQuotationBase quotation;
}
