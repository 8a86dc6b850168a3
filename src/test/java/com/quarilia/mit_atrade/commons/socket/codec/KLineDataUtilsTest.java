/*
 * Tests KLineDataUtils on hand-filled ATradeApp maps instead of a server. productMap ties a ware
 * id to its KEY and board id. sessionMap holds two comma-separated dates per board, the second
 * being the trade date. marketMap holds the live quote by KEY, and alarmMap holds the cached bars
 * by ware id. buildKLineData adds the live bar for period F (week) or G (month), and
 * parseDailyKLine merges fetched minute bars into a local list. The maps are static, so entries
 * stay from one test to the next unless they are overwritten or removed.
 */
package com.quarilia.mit_atrade.commons.socket.codec;

import static org.junit.Assert.assertEquals;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The K-line screen's live bar (buildKLineData) on cached day/week bars and the cached quote. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class KLineDataUtilsTest {

	// Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
	// last key.
	private static Map map(String... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void firstDayOfANewWeekOpensAWeekBarFromTheQuote() {
		ATradeApp.productMap.put("AU", map("KEY", "1002", "WID", "AU", "BID", "01", "WN", "Gold", "CP", "0.25"));
		ATradeApp.sessionMap.put("01", "20240112,20240115"); // trade date: Monday 15 Jan 2024
		ATradeApp.marketMap.put("1002", map("KEY", "1002", "OPENPRICE", "450.00", "NEWPRICE", "452.25",
				"HIGHPRICE", "453.00", "LOWPRICE", "449.50", "CONTNUM", "120", "COUNTMONEY", "54270.00",
				"SETPRICE", "451.00", "HODENUM", "3000"));
		// Last week's bar, dated in the week before the trade date, so the trade date opens a new
		// week.
		DataRecord lastWeek = new DataRecord();
		lastWeek.setData(map("HQTIME", "20240108", "OPENPRICE", "440.00", "CLOSEPRICE", "451.00",
				"CONTNUM", "900", "CONTMONEY", "400000.00"));
		List cached = new ArrayList();
		cached.add(lastWeek);
		ATradeApp.alarmMap.put("AU", cached);

		// F selects the week period.
		List bars = KLineDataUtils.buildKLineData("F", map("WAREID", "AU"));

		// The cached week is kept and one live bar for the new week is appended after it.
		assertEquals(2, bars.size());
		Map live = ((DataRecord) bars.get(1)).getData();
		assertEquals("20240115", live.get("HQTIME"));
		// The live bar's close is the quote's NEWPRICE and its turnover is the quote's COUNTMONEY.
		assertEquals("452.25", live.get("CLOSEPRICE"));
		assertEquals("54270.00", live.get("CONTMONEY"));
		// 451.00 is both the quote's SETPRICE and last week's close.
		assertEquals("451.00", live.get("YAVGPRICE"));
		// The mean of the two closes on hand: (451.00 + 452.25) / 2 = 451.625, written with four
		// decimals.
		assertEquals("451.6250", live.get("AVG5"));
	}

	@Test
	public void weekAndMonthBarsStartFromTheQuoteWhenNothingIsCachedYet() {
		ATradeApp.productMap.put("AU", map("KEY", "1002", "WID", "AU", "BID", "01", "WN", "Gold", "CP", "0.25"));
		ATradeApp.sessionMap.put("01", "20240112,20240115");
		// Dashed form, the same form BackService's login leaves in branchCode.
		ATradeApp.branchCode = "2024-01-15";
		ATradeApp.marketMap.put("1002", map("KEY", "1002", "OPENPRICE", "450.00", "NEWPRICE", "452.25",
				"HIGHPRICE", "453.00", "LOWPRICE", "449.50", "CONTNUM", "120", "COUNTMONEY", "54270.00",
				"SETPRICE", "451.00", "HODENUM", "3000"));
		// Each period starts from an empty cache, because the AU entry is removed on every pass.
		for (String period : new String[] {"F", "G"}) {
			ATradeApp.alarmMap.remove("AU");

			List bars = KLineDataUtils.buildKLineData(period, map("WAREID", "AU"));

			// With nothing cached, the result is the live bar alone.
			assertEquals(period, 1, bars.size());
			Map live = ((DataRecord) bars.get(0)).getData();
			assertEquals(period, "20240115", live.get("HQTIME"));
			assertEquals(period, "452.25", live.get("CLOSEPRICE"));
			assertEquals(period, "451.00", live.get("YAVGPRICE"));
		}
	}

	@Test
	public void aNewMonthGetsNoBarBeforeTheWareOpens() {
		ATradeApp.productMap.put("AU", map("KEY", "1002", "WID", "AU", "BID", "01", "WN", "Gold", "CP", "0.25"));
		ATradeApp.sessionMap.put("01", "20240131,20240201");
		ATradeApp.branchCode = "2024-02-01";
		// Zero open and new prices mean the ware has not opened yet on the trade date.
		ATradeApp.marketMap.put("1002", map("KEY", "1002", "OPENPRICE", "0.00", "NEWPRICE", "0.00", "SETPRICE", "451.00"));
		DataRecord january = new DataRecord();
		january.setData(map("HQTIME", "20240102", "CLOSEPRICE", "451.00"));
		List cached = new ArrayList();
		cached.add(january);
		ATradeApp.alarmMap.put("AU", cached);

		// G, the month period; the trade date falls in a later month than the cached bar.
		List bars = KLineDataUtils.buildKLineData("G", map("WAREID", "AU"));

		// Only the cached bar comes back, because no month bar is started from a quote without
		// prices.
		assertEquals(1, bars.size());
		assertEquals("20240102", ((DataRecord) bars.get(0)).getData().get("HQTIME"));
	}

	@Test
	public void eachMergedMinuteBarIsReferencedToTheMergedBarBeforeIt() {
		ATradeApp.productMap.put("AU", map("KEY", "1002", "WID", "AU", "BID", "01", "WN", "Gold", "CP", "0.25"));
		ATradeApp.marketMap.put("1002", map("KEY", "1002", "OPENPRICE", "450.00"));
		List local = new ArrayList();
		// Three local minute bars closing at 450, 451 and 452.
		for (String[] bar : new String[][] {{"202401150900", "450"}, {"202401150901", "451"}, {"202401150902", "452"}}) {
			DataRecord record = new DataRecord();
			record.setData(map("WAREID", "AU", "HQTIME", bar[0], "CLOSEPRICE", bar[1]));
			local.add(record);
		}
		Map klineMap = new HashMap();
		klineMap.put("AU", local);
		// The response is the request name, then the period, then a JSON array. Its first bar has
		// the same minute as the last local bar but closes at 453, and its second bar is a new
		// minute.
		String resp = "getKLinesMinuteDetailsDetails1[{\"WAREID\":\"AU\",\"HQTIME\":\"2024-01-15 09:02:00\",\"CLOSEPRICE\":\"453\"},"
				+ "{\"WAREID\":\"AU\",\"HQTIME\":\"2024-01-15 09:03:00\",\"CLOSEPRICE\":\"455\"}]";

		List bars = KLineDataUtils.parseDailyKLine(resp, "getKLinesMinuteDetailsDetails", "1", klineMap, new HashMap());

		// Four bars: the repeated minute replaces the local one instead of being added, and the
		// new minute is appended.
		assertEquals(4, bars.size());
		// The replaced bar is still referenced to the bar before it, which closes at 451.
		assertEquals("451", ((DataRecord) bars.get(2)).getData().get("YAVGPRICE"));
		Map last = ((DataRecord) bars.get(3)).getData();
		assertEquals("202401150903", last.get("HQTIME"));
		assertEquals("453", last.get("YAVGPRICE"));
		// RAISELOSS = 455 − 453 = 2: the new close minus the merged bar before it, which now
		// closes at 453 rather than the local 452.
		assertEquals(2.0, Double.parseDouble((String) last.get("RAISELOSS")), 1e-9);
	}
}
