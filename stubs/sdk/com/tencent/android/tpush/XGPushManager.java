// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not available here.
// There is no push server: registration is never answered, so the callback is not called.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
	}
}
