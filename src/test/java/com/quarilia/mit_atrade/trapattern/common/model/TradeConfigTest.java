package com.quarilia.mit_atrade.trapattern.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quarilia.mit_atrade.ATradeApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeConfigTest {

	private static void assertColumns(List keys, List defs) {
		assertFalse(keys.isEmpty());
		// every column needs its data key, scale and type, or the lists read the wrong slots
		assertEquals(keys.size() * 3, defs.size());
		assertEquals("WARENAME", defs.get(0));
	}

	@Test
	public void marketConfigGivesEveryListItsColumnsAndTheQuotationTitle() {
		TradeConfig config = ATradeApp.tradeConfig;
		assertColumns(config.getSpotColumnKeys(), config.getSpotColumnDefs());
		assertColumns(config.getChangeColumnKeys(), config.getChangeColumnDefs());
		assertColumns(config.getFuturesColumnKeys(), config.getFuturesColumnDefs());
		assertEquals("行情", config.getTitles().get(2));
	}
}
