/*
 * Runs on its own thread after a sort header click: it records the header's tag as the sort
 * column, stops automatic list refresh, resets the start offset and asks the service for data
 * ordered by that column within blockCode.
 */
package com.quarilia.mit_atrade.market;

import android.os.RemoteException;
import android.view.View;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

/**
 * 支持自动刷新列表的排序查询
 */
final class SubscribeTask implements Runnable {
	private final MarketBaseActivity owner;
	private final View view;

	SubscribeTask(MarketBaseActivity owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		if (owner.marketService != null) {
			owner.currentTag = view.getTag(); // 获取当前tag值
			owner.quoteRefreshing = false; // 取消自动刷新
			owner.scrollOffset = 0;
			try {
				// 按当前列发送排序请求
				if (owner.sortDescending) {
					owner.marketService.subscribe("com.quarilia.message_order_ACTION,"
							+ owner.currentTag + ",A," + 0 + "," + owner.blockCode);
				} else {
					owner.marketService.subscribe("com.quarilia.message_order_ACTION,"
							+ owner.currentTag + ",D," + 0 + "," + owner.blockCode);
				}
			} catch (RemoteException e) {
				Logger.logInfo(MarketBaseActivity.TAG,"2、行情订阅品种异常========>");
				e.printStackTrace();
			}
		}
	}
}
