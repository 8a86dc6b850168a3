/*
 * Background thread that registers the device with the server using the welcome page's device
 * details. After a successful registration it waits a bounded time for the market subscription to
 * load products. It then sends the registration result map to the welcome page's handler.
 */
package com.quarilia.mit_atrade;

import android.os.Message;

import com.quarilia.mit_atrade.request.ServerRequest;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

final class RegisterThread extends Thread {
	final AtyWelcome welcome;

	RegisterThread(AtyWelcome welcome) {
		this.welcome = welcome;
	}

	@Override
	public final void run() {
		// The message is taken from the welcome page's handler, so sendToTarget delivers it back
		// to that handler on its thread.
		Message msg = welcome.handler.obtainMessage(11111);
		com.quarilia.mit_atrade.trapattern.common.model.DeviceInfo deviceInfo = 
				new com.quarilia.mit_atrade.trapattern.common.model.DeviceInfo(welcome.brand, welcome.model, welcome.osName, welcome.osVersion, "4.7", welcome.resolution, welcome.density, welcome.deviceId, welcome.osId, welcome.versionName, "A");
		ServerRequest request = new ServerRequest();
		// Starts as an empty map, so if registerDevice throws, the success check and the message
		// below get this empty map.
		Map map = new HashMap();
		try {
			map = request.registerDevice(deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
			msg.obj = "注册手机发生异常" + e.getMessage();
		}

		if (CommonUtils.isSuccess(map)) {
			// 初始化功能执行超时
			int i = 0;
			// Polls every 200 ms. i reaches 20 only after 21 sleeps, so the wait gives up after
			// about 4.2 seconds and logs that start-up did not finish.
			while (true) {
				try {
					Thread.currentThread();
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (i == 20) {
					Logger.logError(AtyWelcome.TAG, "######@@@@@@初始化页面未完成初始化工作@@@@@@######");
					break;
				}
				// Loading counts as finished when a count has arrived and it equals the number of
				// products, e.g. subscribedCount "12" with 12 entries in productMap.
				if (!ATradeApp.subscribedCount.equals("-1") && ATradeApp.productMap.size() != 0
						&& ATradeApp.subscribedCount.equals(ATradeApp.productMap.size() + "")) {
					break;
				}
				i++;
			}
		}

		// The result map is sent whether or not the wait timed out.
		msg.obj = map;
		msg.sendToTarget();
	}
}
