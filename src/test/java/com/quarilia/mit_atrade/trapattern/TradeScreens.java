package com.quarilia.mit_atrade.trapattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the trade screen tests: the MIS-Adapter stand-in, a screen opened by ATradeApp.startTrade, waiting for background loads. */
public final class TradeScreens {

	public static MisAdapterServer startServer() throws IOException {
		MisAdapterServer server = new MisAdapterServer(0);
		server.start();
		ATradeApp.appName = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	/** The trade screen ATradeApp.startTrade opens for the pattern, created and resumed. */
	public static <T extends Activity> ActivityController<T> open(TradePattern pattern, Class<T> type) {
		ATradeApp.tradePattern = pattern;
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ATradeApp.startTrade(from);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Runs the main looper until done holds (background requests go to the stand-in over HTTP). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = findButton(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
