// Stand-in for the Tencent MTA analytics SDK's StatReportStrategy (com.tencent.stat), which is not available here.
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT, PERIOD, BATCH
}
