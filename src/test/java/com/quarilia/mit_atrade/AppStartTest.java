/*
 * Checks the static state ATradeApp holds after Robolectric launches it: the configured JQ trade
 * pattern, display settings, market code and empty or initial caches. It also checks that a first
 * AtyWelcome shows the invite-code entry and is listed among the app's activities.
 */
package com.quarilia.mit_atrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appReadsConfigAndWelcomeAsksForInviteCodeOnFirstLaunch() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ATradeApp);
		assertEquals(TradePattern.JQ, ATradeApp.tradePattern);
		assertEquals("JQ", TradePattern.getType());
		assertFalse(ATradeApp.showBid);
		assertFalse(ATradeApp.debug);
		assertEquals(2, ATradeApp.decimalPlaces);
		assertEquals("ATRADE", ATradeApp.marketCode);
		assertNotNull(ATradeApp.tradeConfig);
		// A string, not a number; the ware-list parsing later replaces it with the received count.
		assertEquals("-1", ATradeApp.subscribedCount);
		assertNotNull(ATradeApp.lstMinuteKLines_60_cache);
		assertEquals("", ATradeApp.optionalWares);

		// Only create runs, which is enough for the layout to exist and for the activity to be
		// registered with the app.
		AtyWelcome welcome = Robolectric.buildActivity(AtyWelcome.class).create().get();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.input_auth_code_layout).getVisibility());
		assertTrue(ATradeApp.getInstance().containsActivity(welcome));
	}
}
