package com.quarilia.mit_atrade.market.activity.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.market.activity.AtyTimesharingKLine;
import com.quarilia.mit_atrade.market.activity.quotation.AtyQuotationBase;
import com.quarilia.mit_atrade.market.helper.OptionStore;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watchlist lists only the saved wares, newest first, subscribes them through getOptionalWaresMarket, and opens the K-line screen. */
@RunWith(RobolectricTestRunner.class)
public class AtyOptionalTest {

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static MarketList shownModel() throws Exception {
		Field model = AtyQuotationBase.class.getDeclaredField("currentModel");
		model.setAccessible(true);
		return (MarketList) model.get(null);
	}

	@Test
	public void showsOnlyTheSavedWares() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ATradeApp.tradePattern = TradePattern.JQ;
		ATradeApp.appName = null;
		for (int i = 1; i <= 5; i++) {
			Map ware = new HashMap();
			ware.put("KEY", "" + i);
			ware.put("WID", "A" + i);
			ware.put("WN", "品种" + i);
			ATradeApp.productMap.put("A" + i, ware);
			ATradeApp.pendingList.add(ware);
			ATradeApp.subscriptionMap.put("A" + i, "01A" + i);
			Map quote = new HashMap();
			quote.put("WAREID", "A" + i);
			quote.put("WARENAME", "品种" + i);
			quote.put("NEWPRICE", "10" + i);
			quote.put("SETPRICE", "100");
			ATradeApp.marketMap.put("" + i, quote);
		}
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
				new BackServiceBinder.BinderContract() {
					public boolean sendMessage(String message) {
						sent.add(message);
						return true;
					}
				});
		OptionStore store = new OptionStore(app, TradePattern.JQ);
		store.saveCodes("A4");
		store.saveCodes("A2," + store.getSavedCodes());

		AtyOptional activity = Robolectric.buildActivity(AtyOptional.class).setup().get();
		// the ware info has not arrived: the connection subscribes the saved wares by command
		waitFor(() -> sent.contains("getOptionalWaresMarket"));
		assertEquals("A2,A4", ATradeApp.optionalWares);

		for (int i = 1; i <= 5; i++) {
			ATradeApp.quoteCache.put("" + i, ATradeApp.productMap.get("A" + i));
		}
		waitFor(() -> shownModel() != null && Arrays.asList("A2", "A4").equals(shownModel().getWareIds()));
		assertEquals("01A2,01A4", ATradeApp.subscribeCode);

		activity.onRowClick(1);
		Intent kline = shadowOf(activity).getNextStartedActivity();
		assertEquals(AtyTimesharingKLine.class.getName(), kline.getComponent().getClassName());
		assertEquals("A4", ((EntyMarket) kline.getParcelableExtra("ListArray")).getWareId());
		assertEquals(Arrays.asList("A2", "A4"), ATradeApp.tradeConfig.getProductCodes());
	}
}
