/*
 * Opens AtyTimesharingKLine against a running MarketDataServer through the real BackService, as a
 * tap on AU's row would, and compares what the screen shows with the server's internal data.
 * Before each test, AppStart.installHost logs in, a separate binding asks for every quote,
 * tradeConfig is set to a four-ware list with AU current, and the screen is built with AU's cached
 * quote. Expected values are read from the server's data object by reflection through field and
 * invoke. Quote arrays are scaled by the ware's decimals, and bar closes pass through float before
 * rounding. settle waits until the chart holds a given ware's bars and its size has stopped
 * changing. The server is shared by all tests and closed after the class.
 */
package com.quarilia.mit_atrade.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.stub.server.MarketDataServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The K-line screen through the real BackService and the market-data stand-in, opened as a row of board
 * 01's list opens it (AU tapped). Expected values are the server's own numbers.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class AtyTimesharingKLineServerTest {

	private static MarketDataServer server; // one for the class, its clock stopped (a tick an hour)
	private final AppStart host = new AppStart();
	private ActivityController<AtyTimesharingKLine> screen;
	private AtyTimesharingKLine activity;

	@Before
	public void openFromTheList() throws Exception {
		if (server == null) {
			// Started only once, because the field is static; later tests reuse it with a fresh
			// login.
			server = new MarketDataServer(0, 3_600_000L).start();
		}
		ATradeApp.marketName = "127.0.0.1:" + server.getPort();
		host.installHost();
		// Login counts as done once both the product map and the ware cache hold all 8 wares.
		host.await(() -> ATradeApp.productMap.size() == 8 && ATradeApp.quoteCache.size() == 8, 20000, "login");
		// the list subscribes its wares; a row tap writes them and opens the screen
		Application app = RuntimeEnvironment.getApplication();
		// The one-element array lets the anonymous connection hand back the binder.
		BackServiceBinder[] list = new BackServiceBinder[1];
		app.bindService(new Intent(app, BackService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				list[0] = BackServiceBinder.BinderContract.asInterface(binder);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		host.await(() -> list[0] != null, 5000, "binding");
		// Asks for every ware's quote; the wait below ends when marketMap holds all 8.
		list[0].sendMessage("getAllWaresMarket");
		host.await(() -> ATradeApp.marketMap.size() == 8, 10000, "quotes");
		// AU sits at index 1, so the arrows lead to AG on the left and PT on the right.
		ATradeApp.tradeConfig.setWareIds(Arrays.asList("AG", "AU", "PT", "PD"));
		ATradeApp.tradeConfig.setWareNames(Arrays.asList("白银", "黄金", "铂金", "钯金"));
		ATradeApp.tradeConfig.setCurrentIndex(1);
		ATradeApp.tradeConfig.setPeriodType(0);
		EntyMarket market = new EntyMarket();
		market.setData((Map) ATradeApp.marketMap.get("1002"));
		market.setWareId("AU");
		Intent intent = new Intent(app, AtyTimesharingKLine.class).putExtra("ListArray", market);
		screen = Robolectric.buildActivity(AtyTimesharingKLine.class, intent).setup();
		activity = screen.get();
	}

	@After
	public void closeScreen() {
		screen.pause().stop().destroy(); // else its receiver hears the next test
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Test
	public void headerOrderBookDealsAndTimeSharingAreTheServers() throws Exception {
		ListView deals = activity.findViewById(R.id.liviDealDetail);
		// Waits for minute data and for the first deal row to have a real HQTIME instead of the
		// "--" placeholder.
		host.await(() -> !activity.chartView.dataList.isEmpty()
				&& !((Map) deals.getAdapter().getItem(0)).get("HQTIME").toString().contains("--"), 10000, "AU's deals, minutes");
		assertHeader("01AU");
		// q is the server's raw quote array of scaled long values.
		long[] q = (long[]) invoke("quote", ware("01AU"));
		for (int k = 1; k <= 5; k++) { // MarketData.quote: BUYPRICEk, SALPRICEk; QTY n fields on
			// Levels 1 to 3 sit at k (buy) and 6+k (sell) with quantities 3 fields on; levels 4
			// and 5 sit at 26+k and 30+k with quantities 2 on. For k=1 that gives buy 1/qty 4 and
			// sell 7/qty 10; for k=4 it gives buy 30/qty 32 and sell 34/qty 36.
			int b = k <= 3 ? k : 26 + k, s = k <= 3 ? 6 + k : 30 + k, n = k <= 3 ? 3 : 2;
			assertEquals("买" + k + " " + price("01AU", b) + " " + q[b + n], row(R.id.listViewBFiveSpeed, k - 1));
			// The sell list runs from level 5 down, so level k is at row 5-k.
			assertEquals("卖" + k + " " + price("01AU", s) + " " + q[s + n], row(R.id.listViewSFiveSpeed, 5 - k));
		}
		List today = (List) field(ware("01AU"), "today");
		// The deal list shows the server's last 12 trades of today, oldest first.
		for (int i = 0; i < 12; i++) {
			Object trade = today.get(today.size() - 12 + i);
			Map deal = (Map) deals.getAdapter().getItem(i);
			// The close goes double to float to exact BigDecimal, so the expected text carries the
			// same float rounding as the shown price.
			assertEquals(new BigDecimal((float) (double) (Double) field(trade, "c")).toPlainString() + " " + field(trade, "vol"),
					deal.get("NEWPRICE") + " " + deal.get("NOWNUM"));
		}
		// The time-sharing chart must equal the 1-minute bars of the newest day, whose index is
		// history().
		assertEquals(closes(ware("01AU"), (List) invoke("bars", ware("01AU"), history(), 1)), values(activity.chartView.dataList, "NEWPRICE"));

		activity.findViewById(R.id.imgViewRight).performClick();
		assertHeader("01PT");
		host.await(() -> "PT".equals(((Map) activity.chartView.dataList.get(0)).get("WAREID")), 10000, "PT's minutes");
	}

	@Test
	public void periodTabsDrawTheServersBars() throws Exception {
		Object au = ware("01AU");

		// The day tab sends 'D' to kBars, and only the last 56 closes are compared.
		List<String> days = closes(au, (List) invoke("kBars", au, 'D', null));
		days = days.subList(days.size() - 56, days.size()); // the app asks for 56
		List bars = chooseTab(6);
		assertEquals(days, values(bars, "CLOSEPRICE"));
		// MA5 starts at bar 4, the first with five closes. Dividing by 5 always terminates, so
		// divide() without a MathContext cannot throw here.
		for (int i = 4; i < bars.size(); i++) { // MA5 by hand
			BigDecimal sum = BigDecimal.ZERO;
			for (String close : days.subList(i - 4, i + 1)) {
				sum = sum.add(new BigDecimal(close));
			}
			assertEquals("MA5 of bar " + i, 0, sum.divide(BigDecimal.valueOf(5)).compareTo(new BigDecimal((String) ((Map) bars.get(i)).get("AVG5"))));
		}

		// Tabs 1 to 5 map to 1, 5, 15, 30 and 60 minute bars. The expected closes span days 0 to
		// history(), and the chart's bars must match their tail.
		int[] minutes = {1, 5, 15, 30, 60};
		for (int t = 1; t <= 5; t++) {
			List<String> all = new ArrayList<>();
			for (int d = 0; d <= history(); d++) {
				all.addAll(closes(au, (List) invoke("bars", au, d, minutes[t - 1])));
			}
			bars = chooseTab(t);
			assertTrue(bars.size() >= 50); // a screenful
			assertEquals(all.subList(all.size() - bars.size(), all.size()), values(bars, "CLOSEPRICE"));
		}

		for (String[] p : new String[][] {{"7", "W"}, {"8", "M"}}) {
			List<String> expected = closes(au, (List) invoke("kBars", au, p[1].charAt(0), null));
			bars = chooseTab(Integer.parseInt(p[0]));
			// A chart with one more bar than the server's list ends in the live bar, whose close
			// is the current price at quote index 15.
			if (bars.size() == expected.size() + 1) { // the live bar opens a new week
				expected.add(price("01AU", 15));
			}
			assertEquals(p[1], expected, values(bars, "CLOSEPRICE"));
		}
		// to PT and back on the month tab: AU's months once more, not joined to those cached before
		List<Object> months = values(bars, "CLOSEPRICE");
		activity.findViewById(R.id.imgViewRight).performClick();
		settle("PT");
		activity.findViewById(R.id.imgViewLeft).performClick();
		// Coming back from PT must show AU's months exactly as before, with no duplicates left
		// from the earlier load.
		assertEquals(months, values(settle("AU"), "CLOSEPRICE"));
	}

	private List chooseTab(int index) {
		// The tab strip's first child holds the tabs, so index is the tab position.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		return settle("AU");
	}

	private List settle(String wid) { // the chart's bars once wid's replies have come
		host.await(() -> activity.chartView.isEnabled() && !activity.chartView.dataList.isEmpty()
				&& wid.equals(((Map) activity.chartView.dataList.get(0)).get("WAREID")), 10000, wid + "'s bars");
		int[] size = {-1}; // settled: no change for 250 ms
		host.await(() -> {
			host.idleFor(250);
			// The old size is read before the assignment, so this is true only when two reads 250
			// ms apart give the same size. The -1 start rules out a match on the first pass.
			return size[0] == (size[0] = activity.chartView.dataList.size());
		}, 30000, wid + " settled");
		return activity.chartView.dataList;
	}

	private void assertHeader(String code) throws Exception {
		assertEquals(field(ware(code), "name"), text(R.id.txt_ware_name));
		// The two-character board prefix is dropped, so "01AU" shows as "AU".
		assertEquals(code.substring(2), text(R.id.txt_ware_id));
		// Indexes 15, 25 and 26 of the quote array are shown as the new, open and set prices.
		assertEquals(shown(price(code, 15)), text(R.id.newpriceTxtView));
		assertEquals(shown(price(code, 25)), text(R.id.openpriceTxtView));
		assertEquals(shown(price(code, 26)), text(R.id.setpriceTxtview));
	}

	private String row(int list, int i) {
		Map row = (Map) ((ListView) activity.findViewById(list)).getAdapter().getItem(i);
		return row.get("NAME") + " " + row.get("PRICE") + " " + row.get("QTY");
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<Object> values(List rows, String key) {
		return (List<Object>) rows.stream().map(row -> ((Map) row).get(key)).collect(Collectors.toList());
	}

	private static String shown(String price) { // as the header shows it: 1+ decimals
		// Raising the scale to at least 1 never rounds: "300" becomes "300.0" and "300.25" stays
		// as it is.
		return new BigDecimal(price).setScale(Math.max(1, new BigDecimal(price).scale())).toPlainString();
	}

	// the server's own numbers, read by reflection as BackServiceTest does

	private static int history() throws Exception {
		return (Integer) field(field(server, "data"), "history");
	}

	private static Object ware(String code) throws Exception {
		return ((Map) field(field(server, "data"), "byCode")).get(code);
	}

	private static String price(String code, int index) throws Exception {
		// valueOf(unscaled, scale) places the decimal point, so 123456 with 2 decimals gives
		// "1234.56".
		return BigDecimal.valueOf(((long[]) invoke("quote", ware(code)))[index], (Integer) field(ware(code), "decimals")).toPlainString();
	}

	private static List<String> closes(Object ware, List bars) throws Exception {
		int decimals = (Integer) field(ware, "decimals");
		List<String> closes = new ArrayList<>();
		for (Object bar : bars) {
			// Closes are rounded HALF_EVEN to the ware's decimals after the float conversion, as
			// the app's string would show them.
			closes.add(new BigDecimal((float) (double) (Double) field(bar, "c")).setScale(decimals, RoundingMode.HALF_EVEN)
					.toPlainString());
		}
		return closes;
	}

	private static Object invoke(String name, Object... args) throws Exception {
		Object data = field(server, "data");
		// Picks the first declared method with this name, so overloads are not told apart. If none
		// matches, get() throws NoSuchElementException.
		Method m = Arrays.stream(data.getClass().getDeclaredMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
		m.setAccessible(true);
		return m.invoke(data, args);
	}

	private static Object field(Object target, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
