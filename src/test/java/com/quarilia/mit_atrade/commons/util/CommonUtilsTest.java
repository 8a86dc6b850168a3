/*
 * Pins CommonUtils' price-state and colour codes, its reply-envelope checks and its escape-to-HTML
 * step with plain JUnit, so no Android runtime is needed.
 */
package com.quarilia.mit_atrade.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommonUtilsTest {

	@Test
	public void priceStatesAreTheFlashCodesTheListAdaptersCompare() {
		// Exact integer codes are compared because the list adapters match on these values; a
		// higher new price gives one code and a lower one the other.
		assertEquals(-47290, CommonUtils.getPriceState("105", "100"));
		assertEquals(-8923056, CommonUtils.getPriceState("95", "100"));
		// Prices are compared as numbers, so "100" and "100.00" are flat, and a zero new price
		// also counts as flat rather than as a fall.
		assertEquals(CommonUtils.STATE_FLAT, CommonUtils.getPriceState("100", "100.00"));
		assertEquals(CommonUtils.STATE_FLAT, CommonUtils.getPriceState("0", "100"));
		assertEquals(CommonUtils.COLOR_RISE, CommonUtils.getPriceColor("105", "100"));
	}

	@Test
	public void replyEnvelope() {
		Map map = new HashMap();
		// A null map is not a success; STATE "1" with a MSG and no data is a failure that carries
		// a message, and STATE "0" then makes it a success.
		assertFalse(CommonUtils.isSuccess(null));
		map.put("STATE", "1");
		map.put("MSG", "失败");
		assertTrue(CommonUtils.isFailure(map) && CommonUtils.hasMessage(map) && !CommonUtils.hasData(map));
		map.put("STATE", "0");
		assertTrue(CommonUtils.isSuccess(map) && !CommonUtils.isFailure(map));
	}

	@Test
	public void updateLogText() {
		// unescape turns a %u escape into one character and %0A into a newline, which toHtml maps
		// to <br>; a lone % with no valid escape after it stays as it is.
		assertEquals("涨<br>a%b", CommonUtils.toHtml(CommonUtils.unescape("%u6DA8%0Aa%b")));
	}
}
