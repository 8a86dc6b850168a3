package com.quarilia.mit_atrade.market.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Watchlist add (as AtyTimesharingKLine prepends) and remove, per pattern, whole codes only. */
@RunWith(RobolectricTestRunner.class)
public class OptionStoreTest {

	@Test
	public void addAndRemoveWholeCodesUntilTheKeyIsGone() {
		Context context = RuntimeEnvironment.getApplication();
		OptionStore store = new OptionStore(context, TradePattern.OTC);
		assertFalse(store.containsCode("A1"));
		store.saveCodes("A10");
		store.saveCodes("A1," + store.getSavedCodes());
		assertTrue(store.containsCode("A1") && store.containsCode("A10"));
		assertFalse(store.containsCode("A"));
		assertFalse(new OptionStore(context, TradePattern.JQ).containsCode("A1"));

		store.removeCode("A1");
		assertEquals("A10", store.getSavedCodes());
		assertTrue(PreferenceUtils.hasKey(context, "OTC"));
		store.removeCode("A10");
		assertFalse(PreferenceUtils.hasKey(context, "OTC")); // AtyWelcome no longer opens the watchlist
	}
}
