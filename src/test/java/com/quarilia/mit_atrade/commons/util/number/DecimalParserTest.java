/*
 * Checks DecimalParser's parsing and formatting and DecimalMath's arithmetic with plain JUnit. Bad
 * or null text maps to null, to 0.0 or to the "--" placeholder instead of throwing, and formatting
 * fixes the number of decimals.
 */
package com.quarilia.mit_atrade.commons.util.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

/** Number rules the quote, K-line and trade screens rest on. */
public class DecimalParserTest {

	@Test
	public void parsingKeepsFractionsAndNeverThrows() {
		assertEquals(-1.5, DecimalParser.parse("-1.5"), 0);
		assertEquals(18600, DecimalParser.parse("18600").intValue());
		// parseLong accepts decimal text with a zero fraction: "123.0" gives 123.
		assertEquals(123L, DecimalParser.parseLong("123.0"));
		assertNull(DecimalParser.parseNumber("--"));
		assertEquals(0.0, DecimalParser.toDouble("--"), 0);
		assertEquals(0.0, DecimalParser.parseDouble(null), 0);
		assertEquals(1, DecimalParser.normalize(0));
	}

	@Test
	public void formatting() {
		// With scale 1, 3521.45 keeps both decimals; with scale 2, 12 is padded to 12.00.
		assertEquals("3521.45", DecimalParser.formatPrice("3521.45", 1));
		assertEquals("12.00", DecimalParser.formatPrice("12", 2));
		// The double product 3521 * 0.01 is passed as text and comes back rounded to two places.
		assertEquals("35.21", DecimalParser.format("" + 3521 * 0.01, 2));
		assertEquals("1,234.50", DecimalParser.formatAmount("1234.5", 2));
		assertEquals("12.5", DecimalParser.formatDecimal("12.500"));
		// Both null and non-numeric input give the placeholder --.
		assertEquals("--", DecimalParser.formatValue(null, 1));
		assertEquals("--", DecimalParser.format("abc", 2));
	}

	@Test
	public void decimalMath() {
		assertEquals("18", "" + DecimalMath.add(DecimalParser.parseLong("15"), DecimalParser.parseLong("3")));
		// The delta is 0, so the result must equal the double 5.2 exactly.
		assertEquals(5.2, DecimalMath.subtract(105.3, 100.1), 0);
		// Division by zero gives 0.0 rather than infinity or an exception.
		assertEquals(0.0, DecimalMath.divide(5, 0), 0);
		// (105-100)/100 = 0.05, which toPercent renders as "5.00"; percent(-0.025) gives text that
		// BigDecimal reads as -2.50, scale included.
		String zdf = DecimalMath.toPercent(DecimalMath.divide(DecimalMath.subtract(105, 100), 100));
		assertEquals("5.00", zdf);
		assertEquals(new BigDecimal("-2.50"), new BigDecimal(DecimalMath.percent(-0.025)));
	}
}
