// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, obfuscated names as the app calls them:
// h = StatReportStrategy), which is not available here.
package com.tencent.stat;

public enum h {
	INSTANT, PERIOD, BATCH
}
