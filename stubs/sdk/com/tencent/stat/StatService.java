// Stand-in for the Tencent MTA analytics SDK's StatService (com.tencent.stat), which is not available here. No-op.
// e is kept under the name the app calls.
package com.tencent.stat;

import android.content.Context;

public class StatService {
	/**
	 * Never throws in this stub, unlike the real SDK, which throws MtaSDkException when start-up
	 * fails.
	 */
	public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}

	public static void e(Context context) {
	}
}
