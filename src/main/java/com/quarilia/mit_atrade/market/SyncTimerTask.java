/*
 * Timer job that, on each tick, scans quoteData's per-ware update times and posts what 11002 with
 * the ware id to uiHandler for each ware whose last update is more than 500 ms old. All of this
 * work happens while holding the quoteData lock.
 */
package com.quarilia.mit_atrade.market;

import android.os.Message;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * 同步刷新
 * */
final class SyncTimerTask extends TimerTask {
	private final MarketBaseActivity owner;

	SyncTimerTask(MarketBaseActivity owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (MarketBaseActivity.quoteData != null) {
			synchronized (MarketBaseActivity.quoteData) {
				try {
					// 处理数据同步
					Map updateTimes = MarketBaseActivity.quoteData.getUpdateTimes();
					if (!MapUtil.isEmpty(updateTimes)) {
						Set wareIds = updateTimes.keySet();
						Iterator iterator = wareIds.iterator();
						while (iterator.hasNext()) {
							String wareId = (String) iterator.next();
							Long lastTime = (Long) updateTimes.get(wareId);
							// E.g. last update at 1000 ms and now at 1600 ms gives 600 > 500, so a
							// message is posted; a stale ware is posted again on every tick until
							// its time changes.
							if ((System.currentTimeMillis() - lastTime) > MarketBaseActivity.TIME_REFRESH_INTERNAL) {
								Message message = owner.uiHandler.obtainMessage(11002);
								message.obj = wareId;
								message.sendToTarget();
							}
						}
					}
				} catch (Exception e) {
					Logger.logError(MarketBaseActivity.TAG, "3、同步数据出现异常=========>");
					e.printStackTrace();
				}
			}
		}
	}
}
