/*
 * Runs a real BackService, created by Robolectric, against a MarketDataServer on a free port and
 * checks what reaches the app through LocalBroadcastManager. connect waits for the login sequence
 * to fill quoteCache with the server's eight wares. The tests then send commands through the
 * binder and read results from the broadcasts the receiver collected. Expected values are read
 * from the server's own data by reflection, so each check compares the app's decoding and scaling
 * with what the server sent. disconnect unbinds, unregisters the receiver and closes the server.
 */
package com.quarilia.mit_atrade.commons.socket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.stub.server.MarketDataServer;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BackService against the market-data stand-in server, driven through the binder as the screens drive it.
 * The server's clock is stopped (one tick an hour), so what it computed can be read back and compared.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class BackServiceTest {

	// Passed to the server as its tick period, so prices do not move while a test reads them back.
	private static final long NO_TICKS = 3_600_000L;
	// Every action the receiver listens for; all matching broadcasts are kept in arrival order.
	private static final String[] ACTIONS = {"SOCKET_PUSH_HEART_BEAT_ACTION", "SOCKET_PUSH_DATA_ACTION",
			"com.quarilia.message_order_ACTION", "SOCKET_PUSH_DEALS_DATA_ACTION",
			"SOCKET_PUSH_TIMES_DETAILS_DATA_ACTION", "SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION"};

	private final AppStart host = new AppStart();
	private MarketDataServer server;
	private BackService service;
	private BackServiceBinder binder;
	// A synchronized list, and await scans it while holding the list's lock.
	private final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	};

	@Before
	public void connect() throws Exception {
		// Port 0 lets the server choose a free port, and marketName points the service at it
		// before the service is created.
		server = new MarketDataServer(0, NO_TICKS).start();
		ATradeApp.marketName = "127.0.0.1:" + server.getPort();
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
		service = Robolectric.buildService(BackService.class).create().get();
		// Bound directly from onBind rather than through AppStart's host binder.
		binder = BackServiceBinder.BinderContract.asInterface(service.onBind(new Intent()));
		// login, both rounds of board/ware requests, and the heartbeat that ends the second round
		await("SOCKET_PUSH_HEART_BEAT_ACTION", i -> ATradeApp.quoteCache.size() == 8);
	}

	@After
	public void disconnect() {
		service.onUnbind(new Intent());
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
		server.close();
	}

	@Test
	public void loginLoadsBoardsWaresTradeDayIndexesAndTradeDates() throws Exception {
		// The server reports the current date, which the service keeps in dashed form in
		// branchCode and in compact form in sessionMap.
		LocalDate today = LocalDate.now();
		assertEquals(today.toString(), ATradeApp.branchCode);
		assertEquals(2, ATradeApp.tickList.size());
		assertEquals("贵金属", ((Map) ATradeApp.tickList.get(0)).get("BNAME"));
		assertEquals("01AG,01AU,01PT,01PD", ATradeApp.klineMap.get("01"));
		assertEquals("09:00-10:15,10:30-11:30,13:30-15:00", ATradeApp.depthMap.get("02"));
		assertEquals("3", ATradeApp.tickMap.get("02"));
		assertEquals(today.format(DateTimeFormatter.BASIC_ISO_DATE),
				((String) ATradeApp.sessionMap.get("01")).split(",")[1]);
		assertEquals("130", ATradeApp.indexMap.get("02ZN"));

		assertEquals("0.125", ((Map) ATradeApp.productMap.get("PT")).get("CP"));
		assertEquals("AU", ((Map) ATradeApp.quoteCache.get("1002")).get("WID"));
		assertEquals("02CU", ATradeApp.subscriptionMap.get("CU"));
		// A string holding the ware count.
		assertEquals("8", ATradeApp.subscribedCount);
		List<String> order = new ArrayList<String>();
		for (Object ware : ATradeApp.pendingList) {
			order.add((String) ((Map) ware).get("WID"));
		}
		// pendingList comes back sorted by ware id, not by KEY or board.
		assertEquals(Arrays.asList("AG", "AL", "AU", "CU", "NI", "PD", "PT", "ZN"), order);
	}

	@Test
	public void quoteSubscriptionBroadcastsTheServersPrices() throws Exception {
		List<DataRecord> quotes = subscribeAll();
		assertEquals(8, quotes.size());
		for (DataRecord quote : quotes) {
			Map q = quote.getData();
			String code = ATradeApp.subscriptionMap.get(q.get("WAREID")).toString();
			// Indexes 15, 26 and 1 of the server's quote array are NEWPRICE, SETPRICE and
			// BUYPRICE1, scaled by the ware's decimals; CONTNUM, index 17, is compared unscaled.
			assertEquals(code, price(code, 15), q.get("NEWPRICE"));
			assertEquals(code, price(code, 26), q.get("SETPRICE"));
			assertEquals(code, price(code, 1), q.get("BUYPRICE1"));
			assertEquals(code, String.valueOf(quote(code)[17]), q.get("CONTNUM"));
		}
		Map cached = (Map) ATradeApp.marketMap.get("1003");
		// RAISELOSE for KEY 1003 is new price minus settlement price, computed here with
		// BigDecimal so that no binary rounding comes in before the comparison.
		assertEquals(new BigDecimal(price("01PT", 15)).subtract(new BigDecimal(price("01PT", 26))).doubleValue(),
				Double.parseDouble((String) cached.get("RAISELOSE")), 1e-9);
	}

	@Test
	public void sortRequestBroadcastsTheOrderedPage() throws Exception {
		subscribeAll();
		received.clear();
		// The reply is a single page holding all eight wares, checked below for falling NEWPRICE.
		binder.send("com.quarilia.message_order_ACTION,1,D,0");
		List<Map> page = (List<Map>) await("com.quarilia.message_order_ACTION", i -> true).getSerializableExtra("message");

		assertEquals(8, page.size());
		for (int i = 0; i < page.size(); i++) {
			String code = ATradeApp.subscriptionMap.get(page.get(i).get("WAREID")).toString();
			assertEquals(price(code, 15), page.get(i).get("NEWPRICE"));
			assertTrue(page.get(i).containsKey("SETPRICE"));
			if (i > 0) {
				// Each price is no higher than the one before it, so equal prices pass.
				assertTrue(Double.parseDouble((String) page.get(i - 1).get("NEWPRICE"))
						>= Double.parseDouble((String) page.get(i).get("NEWPRICE")));
			}
		}
	}

	@Test
	public void heartbeatReconnectsAndLogsInAgainWhenTheServerDropsTheLine() throws Exception {
		// Kept so the new connection can be told apart by identity.
		Socket first = (Socket) service.socketRef.get();
		int port = server.getPort();
		server.close();
		// Restarted on the same port, so the address the service already holds still reaches it.
		server = new MarketDataServer(port, NO_TICKS).start();
		// Cleared so that refilling it to eight shows the login ran again.
		ATradeApp.quoteCache.clear();

		// At most 100 rounds, each one heartbeat period of looper time plus 100 ms of real time;
		// the loop ends once the socket has changed and the wares are reloaded.
		for (int i = 0; i < 100 && (service.socketRef.get() == first || ATradeApp.quoteCache.size() < 8); i++) {
			service.lastSendTime = 0; // ten seconds without a send
			// Moves the paused main looper on by one heartbeat period so the scheduled heartbeat
			// runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatTask.RATE));
			Thread.sleep(100);
		}
		assertNotSame(first, service.socketRef.get());
		assertEquals(8, ATradeApp.quoteCache.size());
		assertFalse(subscribeAll().isEmpty());
	}

	// ---------------------------------------------------------------------------------------------

	private List<DataRecord> subscribeAll() throws Exception {
		// Cleared first so await returns this request's broadcast and not an earlier one.
		received.clear();
		assertTrue(binder.sendMessage("getAllWaresMarket"));
		List<DataRecord> list = (List<DataRecord>) await("SOCKET_PUSH_DATA_ACTION", i -> true).getSerializableExtra("message");
		assertNotNull(list);
		return list;
	}

	// Polls through AppStart.await, which also pumps the main looper so LocalBroadcastManager can
	// deliver. Returns the first matching intent, or fails after ten seconds.
	private Intent await(String action, Predicate<Intent> test) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		host.await(() -> {
			synchronized (received) {
				received.stream().filter(i -> action.equals(i.getAction()) && test.test(i)).findFirst().ifPresent(i -> found[0] = i);
			}
			return found[0] != null;
		}, 10000, action + " broadcast");
		return found[0];
	}

	// the stand-in server's own numbers (package-private there, read by reflection)

	private Object ware(String code) throws Exception {
		// The server keeps its wares in data.byCode, keyed by codes such as 01PT.
		return ((Map) field(field(server, "data"), "byCode")).get(code);
	}

	private long[] quote(String code) throws Exception {
		return (long[]) invoke("quote", ware(code));
	}

	/** Quote field {@code index} as the app shows it: the scaled integer with the CP's decimals. */
	private String price(String code, int index) throws Exception {
		// For example, a stored 567812 with 2 decimals becomes 5678.12.
		return BigDecimal.valueOf(quote(code)[index], (Integer) field(ware(code), "decimals")).toPlainString();
	}

	// Matches on name and argument count only, taking the first declared method that fits.
	private Object invoke(String name, Object... args) throws Exception {
		Object data = field(server, "data");
		for (Method m : data.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(data, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	// Looks only at the target's own class, since getDeclaredField does not search superclasses.
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
