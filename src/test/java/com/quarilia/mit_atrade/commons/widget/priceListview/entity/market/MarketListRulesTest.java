/*
 * Checks how the spot, futures and change quote lists turn pushed records into EntyMarket rows,
 * flags and derived values. Each test seeds a list from plain ware maps built by `ware`, feeds it
 * one-record pushes built by `push`, and reads the rows back. Spot pushes are traced from their
 * flash through removeMarket. Futures direction is compared with the previous push, and the change
 * list derives RAISELOSE and ZDF from the stored set price. The last test sorts locally through a
 * column index found by `column` in the spot column definitions, then checks that a push still
 * lands on its ware's row.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview.entity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flag rules of the quote models as the list adapters and PriceListView read them: the flash map holds
 * the colour ints the adapters compare with (-47290 red up, -8923056 green down), the resting state map
 * the direction; removeMarket ends the flash; a ware without SETPRICE keeps its row on a push. Plus the local sort.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListRulesTest {

	/**
	 * BUYPRICE1 starts at the set price, so a later push that moves it below the set price reads
	 * as a fall.
	 */
	private static Map<String, String> ware(String id, String newPrice, String setPrice) {
		Map<String, String> m = new HashMap<>();
		m.put("WAREID", id);
		m.put("WARENAME", "W" + id);
		m.put("NEWPRICE", newPrice);
		m.put("SETPRICE", setPrice);
		m.put("BUYPRICE1", setPrice);
		m.put("CONTNUM", "10");
		return m;
	}

	/**
	 * keyValues is read as alternating key/value pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException. WAREID is put first, so a pair that names WAREID overrides
	 * the id argument. The result is a mutable one-element list.
	 */
	private static List<DataRecord> push(String id, String... keyValues) {
		Map<String, String> m = new HashMap<>();
		m.put("WAREID", id);
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		DataRecord record = new DataRecord();
		record.setData(m);
		return new ArrayList<>(Arrays.asList(record));
	}

	/**
	 * defs is walked in strides of three with the key in the first slot of each triple, and the
	 * triple's index is returned, not the flat one. For example, a key at flat index 6 gives 2. An
	 * unknown key fails the test with an AssertionError naming it.
	 */
	private static int column(List defs, String key) {
		for (int j = 0; j * 3 < defs.size(); j++) {
			if (key.equals(defs.get(j * 3))) {
				return j;
			}
		}
		throw new AssertionError(key);
	}

	@Test
	public void spotPushFlashesTheDirectionAndRemoveMarketRestoresTheRest() {
		// NEWPRICE equals SETPRICE in the seed, so the resting state starts flat and no change
		// flags exist before the first push.
		SpotMarketList list = new SpotMarketList(new ArrayList<>(Arrays.asList(ware("AG", "100", "100"))));
		EntyMarket ag = (EntyMarket) list.getMarkets().get(0);
		assertEquals(CommonUtils.STATE_FLAT, ag.getStateFlags().get("NEWPRICE"));
		assertEquals(CommonUtils.STATE_SPECIAL, ag.getStateFlags().get("CONTNUM"));
		assertTrue(ag.getChangeFlags().isEmpty());

		// One push carries both directions: NEWPRICE 105 is above the set price 100 and BUYPRICE1
		// 95 is below it, while CONTNUM is unchanged.
		list.updateMarkets(push("AG", "NEWPRICE", "105", "BUYPRICE1", "95", "SETPRICE", "100", "CONTNUM", "10"));
		// ZZ is not in the list, so this push must add no row and no update time; the key-set
		// check below confirms it.
		list.updateMarkets(push("ZZ", "NEWPRICE", "1"));
		assertEquals("105", ag.getQuoteMap().get("NEWPRICE"));
		// WARENAME exists only in the seed, so the push is merged into the row's data rather than
		// replacing it.
		assertEquals("WAG", ag.getData().get("WARENAME"));
		assertEquals(-47290, ag.getColorMap().get("NEWPRICE"));
		assertEquals(-8923056, ag.getFlashColors().get("BUYPRICE1"));
		assertEquals(CommonUtils.STATE_HIGHLIGHT, ag.getStateFlags().get("NEWPRICE"));
		// only listed wares are timed for the flash reset
		assertEquals(Arrays.asList("AG"), new ArrayList<>(list.getUpdateTimes().keySet()));

		// removeMarket returns true for a listed ware. After it the change flags are back to
		// normal, but the resting direction per field stays, and the ware's update time is gone.
		assertTrue(list.removeMarket("AG"));
		assertEquals(CommonUtils.STATE_NORMAL, ag.getChangeFlags().get("NEWPRICE"));
		assertEquals(CommonUtils.STATE_NORMAL, ag.getChangeFlags().get("BUYPRICE1"));
		assertEquals(CommonUtils.STATE_UP, ag.getStateFlags().get("NEWPRICE"));
		assertEquals(CommonUtils.STATE_DOWN, ag.getStateFlags().get("BUYPRICE1"));
		assertTrue(list.getUpdateTimes().isEmpty());
	}

	@Test
	public void futuresComparesWithThePreviousPushAndDoesNotFlash() {
		// Futures rows compare with the previous pushed price, not the set price: 105 after 100 is
		// up, and 103 after 105 is down even though 103 is still above 100.
		FuturesMarketList list = new FuturesMarketList(new ArrayList<>(Arrays.asList(ware("AU", "100", "100"))));
		EntyMarket au = (EntyMarket) list.getMarkets().get(0);
		list.updateMarkets(push("AU", "NEWPRICE", "105", "SETPRICE", "100"));
		assertEquals(CommonUtils.STATE_UP, au.getStateFlags().get("NEWPRICE"));
		list.updateMarkets(push("AU", "NEWPRICE", "103", "SETPRICE", "100"));
		assertEquals(CommonUtils.STATE_DOWN, au.getStateFlags().get("NEWPRICE"));
		assertTrue(au.getChangeFlags().isEmpty());
	}

	@Test
	public void changeListWorksOutRaiseLoseAndZdfFromTheStoredSetPrice() {
		ChangeMarketList list = new ChangeMarketList(new ArrayList<>(Arrays.asList(ware("CU", "100", "100"))));
		// The push has no SETPRICE, so the stored 100 is the base: 110 - 100 = 10 for RAISELOSE
		// and 10 / 100 gives 10 percent for ZDF. compareTo lets a value such as 10.00 pass.
		list.updateMarkets(push("CU", "NEWPRICE", "110"));
		EntyMarket cu = (EntyMarket) list.getMarkets().get(0);
		assertEquals(0, new BigDecimal("10").compareTo(new BigDecimal((String) cu.getValues().get("RAISELOSE"))));
		assertEquals(0, new BigDecimal("10").compareTo(new BigDecimal((String) cu.getValues().get("ZDF"))));
		assertEquals(-47290, cu.getFlashColors().get("NEWPRICE"));
	}

	@Test
	public void changeListKeepsAWareWithoutSetPriceWhenItsPriceIsPushed() {
		// CU has no set price at all, so its ZDF cannot be derived and shows "--", yet the row
		// must stay and take the new price.
		Map<String, String> noSetPrice = ware("CU", "100", "100");
		noSetPrice.remove("SETPRICE");
		ChangeMarketList list = new ChangeMarketList(new ArrayList<>(Arrays.asList(noSetPrice, ware("AL", "50", "50"))));
		list.updateMarkets(push("CU", "NEWPRICE", "110", "BUYPRICE1", "109"));
		assertEquals(2, list.getMarkets().size());
		assertEquals("110", ((EntyMarket) list.getMarkets().get(0)).getData().get("NEWPRICE"));
		assertEquals("--", ((EntyMarket) list.getMarkets().get(0)).getData().get("ZDF"));
		// A push for the second ware still lands at index 1, so the first push neither dropped nor
		// reordered rows.
		list.updateMarkets(push("AL", "NEWPRICE", "51"));
		assertEquals("51", ((EntyMarket) list.getMarkets().get(1)).getData().get("NEWPRICE"));
	}

	@Test
	public void localSortCountsNonNumbersAsZeroAndKeepsPushesOnTheirRow() {
		// B's NEWPRICE "--" is not a number and sorts as zero.
		SpotMarketList list = new SpotMarketList(new ArrayList<>(Arrays.asList(
				ware("A", "5", "5"), ware("B", "--", "5"), ware("C", "3", "5"))));
		int col = column(ATradeApp.tradeConfig.getSpotColumnDefs(), "NEWPRICE");
		// With true the order comes out as 5, 3, 0 (A, C, B), so true sorts high to low and false
		// low to high.
		list.sortBy(col, true);
		assertEquals(Arrays.asList("A", "C", "B"), list.getWareIds());
		list.sortBy(col, false);
		assertEquals(Arrays.asList("B", "C", "A"), list.getWareIds());
		// Names move with their ids, so the parallel lists stay aligned after a sort.
		assertEquals(Arrays.asList("WB", "WC", "WA"), list.getWareNames());

		// After the low-to-high sort A sits last. Its push updates index 2, and B at index 0 is
		// untouched, so a push does not re-sort.
		list.updateMarkets(push("A", "NEWPRICE", "6", "SETPRICE", "5"));
		assertEquals("6", ((EntyMarket) list.getMarkets().get(2)).getData().get("NEWPRICE"));
		assertEquals("--", ((EntyMarket) list.getMarkets().get(0)).getData().get("NEWPRICE"));
	}
}
