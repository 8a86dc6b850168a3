/*
 * Loads the market configuration from the app's assets under Robolectric and checks the title list
 * and the column lists that MarketConfigLoader builds from it.
 */
package com.quarilia.mit_atrade.commons.util.xmlconfig;

import static org.junit.Assert.assertEquals;

import com.quarilia.mit_atrade.trapattern.common.bean.MarketConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** assets/atrade.xml → the column triples (key, scale, type) the quote lists read through TradeConfig. */
@RunWith(RobolectricTestRunner.class)
public class MarketConfigLoaderTest {

	@Test
	public void loadsColumnTriplesAndTitles() {
		MarketConfig mc = MarketConfigLoader.loadMarketConfig();
		// Values are flat triples, one per column: WARENAME with 0 and 0, then NEWPRICE with 2 and
		// 3. Text i therefore matches values 3i to 3i+2.
		assertEquals(Arrays.asList("WARENAME", "0", "0", "NEWPRICE", "2", "3"), mc.getJqTypeValues().subList(0, 6));
		assertEquals("最新", mc.getJqTypeTexts().get(1));
		// The same three-to-one ratio must hold for the jq, sale and otc column lists.
		assertEquals(3 * mc.getJqTypeTexts().size(), mc.getJqTypeValues().size());
		assertEquals(3 * mc.getSaleTypeTexts().size(), mc.getSaleTypeValues().size());
		assertEquals(3 * mc.getOtcTypeTexts().size(), mc.getOtcTypeValues().size());
		assertEquals("行情", mc.getTitles().get(2));
	}
}
