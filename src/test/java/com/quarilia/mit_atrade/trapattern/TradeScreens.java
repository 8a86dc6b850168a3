/*
 * Shared setup for the trade screen tests. startServer runs a MisAdapterServer on the local
 * machine and points ATradeApp.appName at its address. open sets ATradeApp.tradePattern, lets
 * ATradeApp.startTrade launch from a throwaway activity, checks which screen was chosen and that
 * the launcher is finishing, and then builds that screen from the captured intent. Call
 * startServer before open, so the screen's first requests reach the server.
 */
package com.quarilia.mit_atrade.trapattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the trade screen tests: the MIS-Adapter stand-in, a screen opened by ATradeApp.startTrade. */
public final class TradeScreens {

	public static MisAdapterServer startServer() throws IOException {
		// Port 0 is passed here, and the URL below uses the port read back from getPort rather
		// than a fixed number.
		MisAdapterServer server = new MisAdapterServer(0);
		server.start();
		ATradeApp.appName = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	/** The trade screen ATradeApp.startTrade opens for the pattern, created and resumed. */
	public static <T extends Activity> ActivityController<T> open(TradePattern pattern, Class<T> type) {
		// startTrade picks the screen from this static field, so it must be set before the call.
		ATradeApp.tradePattern = pattern;
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ATradeApp.startTrade(from);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
		// setup runs create, start and resume with the intent startTrade produced, so the screen
		// gets the same extras it would get in the app.
		return Robolectric.buildActivity(type, next).setup();
	}
}
