/*
 * Feeds MovingAverage lists of DataRecord whose maps hold only CLOSEPRICE, then reads back the
 * AVGn strings it writes. Records are built with setData, so the calculation writes into the same
 * maps the test created, and the results can be read from either the input list or the returned
 * one. The checks cover a window that has not yet filled, a full sliding window, unparsable closes
 * and a period that writes no result.
 */
package com.quarilia.mit_atrade.commons.util.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MA over CLOSEPRICE as BackService/KLineDataUtils feed it (records filled with setData). */
@RunWith(RobolectricTestRunner.class)
public class MovingAverageTest {

	/**
	 * Builds one record per close string, each with its own map, so no two records share state.
	 */
	private static List records(String... closes) {
		List list = new ArrayList();
		for (String close : closes) {
			Map map = new HashMap();
			map.put("CLOSEPRICE", close);
			DataRecord record = new DataRecord();
			record.setData(map);
			list.add(record);
		}
		return list;
	}

	private static Object field(List list, int i, String key) {
		return ((DataRecord) list.get(i)).getData().get(key);
	}

	@Test
	public void averagesTheWindowAndWritesIntoTheCallersMaps() {
		List input = records("1", "2", "3", "4", "5", "6", "7");
		// Until the window fills, the average runs over the records seen so far: index 1 is
		// (1+2)/2 = 1.5. From index 4 on, it is the last five closes, so index 6 is (3+4+5+6+7)/5
		// = 5. Every value has four decimals.
		List output = MovingAverage.calculateMovingAverage(input, 5);
		assertEquals(7, output.size());
		assertEquals("1.0000", field(output, 0, "AVG5"));
		assertEquals("1.5000", field(output, 1, "AVG5"));
		assertEquals("3.0000", field(output, 4, "AVG5"));
		assertEquals("4.0000", field(output, 5, "AVG5"));
		assertEquals("5.0000", field(output, 6, "AVG5"));
		// The result is written into the caller's own map, so the input list carries the averages
		// too.
		assertSame(((DataRecord) input.get(6)).getData(), ((DataRecord) output.get(6)).getData());

		// A period of 10 over seven records averages all seven: 28/7 = 4, written into the input
		// maps under AVG10.
		MovingAverage.calculateMovingAverage(input, 10);
		assertEquals("4.0000", field(input, 6, "AVG10"));
	}

	@Test
	public void unparsableClosesAreLeftOut() {
		// "--" is left out rather than counted as zero: (2+4)/2 = 3.
		List output = MovingAverage.calculateMovingAverage(records("2", "--", "4"), 5);
		assertEquals("3.0000", field(output, 2, "AVG5"));
		// A period of 7 leaves the records without any AVG7 key, unlike the partial-window results
		// for periods 5 and 10 above.
		List other = MovingAverage.calculateMovingAverage(records("2", "4"), 7);
		assertFalse(((DataRecord) other.get(1)).getData().containsKey("AVG7"));
	}
}
