/*
 * Runs on the shared executor: it sends the update type and versionName resources through
 * ServerRequest.send on this thread, then posts whatever send returns to uiHandler as what 11003.
 */
package com.quarilia.mit_atrade.market;

import android.os.Message;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.request.ServerRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器请求检查更新
 * */
final class UpdateCheckTask implements Runnable {
	private final MarketBaseActivity owner;

	UpdateCheckTask(MarketBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Message message = owner.uiHandler.obtainMessage(11003);

		ServerRequest sreRequest = new ServerRequest();
		Map mapRequest = new HashMap();
		mapRequest.put("TYPE", owner.getResources().getString(
				R.string.update_market));
		mapRequest.put("VERSION", owner.getResources().getString(R.string.versionName));
		
		message.obj = sreRequest.send(mapRequest);
		message.sendToTarget();
	}
}
