// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not available here. No-op.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
