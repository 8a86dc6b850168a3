// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, obfuscated names as the app calls them:
// c = StatConfig), which is not available here. No-op.
package com.tencent.stat;

public class c {
	public static void a(boolean debug) {
	}

	public static void a(h strategy) {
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
