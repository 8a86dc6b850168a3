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
		DataRecord lastWeek = new DataRecord();
		lastWeek.setData(map("HQTIME", "20240108", "OPENPRICE", "440.00", "CLOSEPRICE", "451.00",
				"CONTNUM", "900", "CONTMONEY", "400000.00"));
		List cached = new ArrayList();
		cached.add(lastWeek);
		ATradeApp.alarmMap.put("AU", cached);

		List bars = KLineDataUtils.buildKLineData("F", map("WAREID", "AU"));

		assertEquals(2, bars.size());
		Map live = ((DataRecord) bars.get(1)).getData();
		assertEquals("20240115", live.get("HQTIME"));
		assertEquals("452.25", live.get("CLOSEPRICE"));
		assertEquals("54270.00", live.get("CONTMONEY"));
		assertEquals("451.00", live.get("YAVGPRICE"));
		assertEquals("451.6250", live.get("AVG5"));
	}
}
