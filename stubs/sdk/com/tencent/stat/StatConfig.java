// Stand-in for the Tencent MTA analytics SDK's StatConfig (com.tencent.stat), which is not available here. No-op.
// z, A, B, o, k and q are kept under the names the app calls.
package com.tencent.stat;

public class StatConfig {
	public static void setDebugEnable(boolean debug) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}

	public static void z() {
	}

	public static void A() {
	}

	public static void B() {
	}

	public static void o() {
	}

	public static void k() {
	}

	public static void q() {
	}
}
