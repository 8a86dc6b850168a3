// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, obfuscated names as the app calls them:
// i = StatService), which is not available here. No-op.
package com.tencent.stat;

import android.content.Context;

public class i {
	public static void a(Context context, String appKey, String sdkVersion) throws a_2 {
	}

	public static void e(Context context) {
	}
}
