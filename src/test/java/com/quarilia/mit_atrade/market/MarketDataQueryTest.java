package com.quarilia.mit_atrade.market;

import static org.junit.Assert.assertEquals;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.market.activity.quotation.QuotationListTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages of a (filtered) ware list are cut by the list itself, whatever the size of the ware cache. */
@RunWith(RobolectricTestRunner.class)
public class MarketDataQueryTest {

	@Test
	public void pagesOfAFilteredListAndTheirSubscription() {
		// With 20 wares and pages of 15, page 1 holds 15 rows and page 2 holds the other 5.
		ATradeApp.pageSize = 15;
		List wares = new ArrayList();
		for (int i = 1; i <= 20; i++) {
			Map ware = new HashMap();
			ware.put("KEY", "" + i);
			ware.put("WID", "A" + i);
			ware.put("WN", "品种" + i);
			wares.add(ware);
			ATradeApp.subscriptionMap.put("A" + i, "01A" + i);
			// Only odd wares get a quote, so A1 shows a price and A16 gets a placeholder row.
			if (i % 2 == 1) {
				ATradeApp.marketMap.put("" + i, QuotationListTest.quote("A" + i, "品种" + i, "88.5"));
			}
		}
		// The ware cache holds one entry only, so page sizes can come only from the list argument.
		ATradeApp.quoteCache.put("1", wares.get(0)); // the ware cache does not mirror the list

		List page1 = (List) MarketDataQuery.buildPageDataFromList(wares, 1).get("DATAS");
		assertEquals(15, page1.size());
		assertEquals("88.5", ((Map) page1.get(0)).get("NEWPRICE"));

		Map reply = MarketDataQuery.buildPageDataFromList(wares, 2);
		assertEquals("0", reply.get("STATE"));
		List page2 = (List) reply.get("DATAS");
		assertEquals(5, page2.size());
		Map placeholder = (Map) page2.get(0); // A16 has no cached quote yet
		assertEquals("A16", placeholder.get("WAREID"));
		assertEquals("品种16", placeholder.get("WARENAME"));
		assertEquals("0", placeholder.get("NEWPRICE"));
		// The page's subscription codes are joined with commas in list order.
		assertEquals("01A16,01A17,01A18,01A19,01A20", ATradeApp.subscribeCode);
	}
}
