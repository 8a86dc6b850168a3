/*
 * Checks DateTimeUtils on the compact yyyyMMddHHmm and yyyyMMdd strings that the quote and K-line
 * code passes around. It covers matching two times against a K-line period, same-week and
 * same-month tests across a year end, ordering, time formatting and the building of begin/end time
 * ranges. Only the week test depends on the default locale, and it restores that locale
 * afterwards.
 */
package com.quarilia.mit_atrade.commons.util.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class DateTimeUtilsTest {

	@Test
	public void intervalFollowsTheKLineType() {
		// The third argument is the period in minutes: 10:30 to 10:35 fits within 5, 10:36 does
		// not, and 10:00 to 11:00 fits within 60.
		assertTrue(DateTimeUtils.isWithinInterval("201401021030", "201401021035", "5"));
		assertFalse(DateTimeUtils.isWithinInterval("201401021030", "201401021036", "5"));
		assertTrue(DateTimeUtils.isWithinInterval("201401021000", "201401021100", "60"));
		// Equal timestamps give false here, and an unparsable time gives false rather than an
		// exception.
		assertFalse(DateTimeUtils.isWithinInterval("201401021030", "201401021030", "2"));
		assertFalse(DateTimeUtils.isWithinInterval("bad", "201401021030", "1"));
	}

	@Test
	public void weeksAndMonthsAcrossTheYearEnd() {
		// The first day of the week comes from the default locale, so it is fixed to US here and
		// restored in finally, which keeps other tests unaffected.
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			// Under US weeks, 2014-12-31 and 2015-01-01 share the week starting Sunday 2014-12-28
			// in either order, while 2015-01-05 falls in the week starting 2015-01-04.
			assertTrue(DateTimeUtils.isSameWeek("20150101", "20141231"));
			assertTrue(DateTimeUtils.isSameWeek("20141231", "20150101"));
			assertFalse(DateTimeUtils.isSameWeek("20150105", "20150101"));
			// The same week number a year apart is not the same week.
			assertFalse(DateTimeUtils.isSameWeek("20150101", "20140101"));
		} finally {
			Locale.setDefault(saved);
		}
		assertTrue(DateTimeUtils.isSameMonth("20150101", "20150131"));
		assertFalse(DateTimeUtils.isSameMonth("20150101", "20140101"));
	}

	@Test
	public void comparesAndFormatsTimes() {
		assertTrue(DateTimeUtils.isNotBefore("201401021030", "201401021030"));
		assertFalse(DateTimeUtils.isNotBefore("201401021029", "201401021030"));
		// Colons are inserted into a five- or six-digit HHmmss string without padding the hour; a
		// three-digit string is returned unchanged.
		assertEquals("9:30:00", DateTimeUtils.formatTime("93000"));
		assertEquals("11:30:00", DateTimeUtils.formatTime("113000"));
		assertEquals("930", DateTimeUtils.formatTime("930"));

		// Hour and minute are zero-padded, so "9:5" becomes "09:05", in one map with BEGINTIME and
		// ENDTIME; an unparsable begin time gives an empty list.
		List ranges = DateTimeUtils.getTimeRanges("9:5", "11:30");
		assertEquals("09:05", ((Map) ranges.get(0)).get("BEGINTIME"));
		assertEquals("11:30", ((Map) ranges.get(0)).get("ENDTIME"));
		assertTrue(DateTimeUtils.getTimeRanges("x", "11:30").isEmpty());
	}
}
