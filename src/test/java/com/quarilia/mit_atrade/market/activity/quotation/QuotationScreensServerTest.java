/*
 * Runs the quote screens end to end against a MarketDataServer on the local host, after the app's
 * real login through AppStart.installHost. Each screen's display is compared with the prices the
 * server itself computes. expected reads those prices by reflection from the server's private
 * data. rows reads the screen side, either from a PriceListView's MarketList model or from the
 * left and right ListViews, so both sides become lines of a ware id followed by four prices.
 * assertShows idles the main looper until the two sides agree. Server ticks are invoked by
 * reflection, so pushes happen only when a test calls them.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.market.activity.AtyTimesharingKLine;
import com.quarilia.mit_atrade.market.activity.optional.AtyOptional;
import com.quarilia.mit_atrade.market.helper.OptionStore;
import com.quarilia.mit_atrade.stub.server.MarketDataServer;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Quote screens, started by ATradeApp.startQuotation's Intent, show the market-data stand-in's own prices through
 * the real BackService (server clock stopped; ticked by hand). Grids are read via their PriceListView's model.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class QuotationScreensServerTest {
	// Shared by all tests, started once before them and closed after; its port is read back with
	// getPort.
	private static MarketDataServer server;
	private final AppStart app = new AppStart();
	// Ware ids in the login's pendingList order; filled in login and rebuilt for each test
	// instance.
	private final List<String> all = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new MarketDataServer(0, 3_600_000L).start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Before
	public void login() {
		// The app is pointed at the local server as host:port.
		ATradeApp.marketName = "127.0.0.1:" + server.getPort();
		ATradeApp.pageSize = 15;
		ATradeApp.subscribeCode = "";
		AtyQuotationBase.currentModel = null;
		app.installHost();
		// Login counts as complete once both caches hold the 8 wares; the wait lasts up to 20000
		// ms.
		app.await(() -> ATradeApp.quoteCache.size() == 8 && ATradeApp.pendingList.size() == 8, 20000, "the login");
		for (Object ware : ATradeApp.pendingList) {
			all.add((String) ((Map) ware).get("WID"));
		}
	}

	// Goes through ATradeApp.startQuotation as the app does. It checks that the pattern and
	// showBid pick the expected screen class, then starts that screen with the same Intent, so its
	// extras reach the screen.
	private ActivityController<? extends Activity> open(TradePattern pattern, boolean bid, Class<? extends Activity> screen) {
		ATradeApp.tradePattern = pattern;
		ATradeApp.showBid = bid;
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ATradeApp.startQuotation(caller);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void gridScreensShowTheServersPricesFlashAPushAndOpenTheKLine() throws Exception {
		// tick is private on the server class, so it is reached by reflection.
		Method tick = MarketDataServer.class.getDeclaredMethod("tick");
		tick.setAccessible(true);
		// Each pair is a trading pattern and the grid screen startQuotation picks for it; SALE has
		// no class here and is built directly.
		for (Object[] s : new Object[][] {{TradePattern.NFXG, AtyQuotation.class}, {TradePattern.TZP, TZPActiyQuotation.class},
				{TradePattern.OTC, OtcAtyQuotation.class}, {TradePattern.SALE, null}}) {
			AtyQuotationBase.currentModel = null;
			ATradeApp.tradePattern = (TradePattern) s[0]; // nothing in the app starts SaleAtyQuotation (only SaleAtyOptional)
			ActivityController<? extends Activity> screen = s[1] != null ? open((TradePattern) s[0], false, (Class) s[1])
					: Robolectric.buildActivity(SaleAtyQuotation.class, new Intent(ATradeApp.getInstance(), SaleAtyQuotation.class)).setup();
			AtyQuotationBase a = (AtyQuotationBase) screen.get();
			String name = a.getClass().getSimpleName();
			assertShows(name, all, () -> rows(grid(a)));
			AtyQuotationBase.refreshTimer.cancel(); // its check is run by hand
			clearFlashes(a); // also what timers of screens left open by other tests queued on the static model
			String first = expected(all).get(0);
			// Ticks until the first expected row text changes, that is, until at least one of the
			// first ware's four prices has moved.
			while (first.equals(expected(all).get(0))) {
				tick.invoke(server); // until the first ware's price moves
			}
			assertShows(name + " pushed", all, () -> rows(grid(a)));
			EntyMarket m = (EntyMarket) grid(a).getMarkets().get(0);
			if (!(a instanceof OtcAtyQuotation)) { // OTC (FuturesMarketList) recolours the text instead
				// The NEWPRICE flag must equal the price state of NEWPRICE against SETPRICE.
				assertEquals(name, CommonUtils.getPriceState((String) m.getData().get("NEWPRICE"), (String) m.getData().get("SETPRICE")),
						m.getChangeFlags().get("NEWPRICE"));
			}
			clearFlashes(a);
			// Once the stale check has run, the same cell is back to normal.
			assertEquals(name, CommonUtils.STATE_NORMAL, m.getChangeFlags().get("NEWPRICE"));
			// Row 2 is the third row of the grid model, and the K-line Intent must carry that
			// ware.
			a.onRowClick(2);
			assertOpensKLineOf(a, grid(a).getWareIds().get(2));
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void listScreensShowTheServersPricesPageByPage() throws Exception {
		ActivityController<? extends Activity> sale = open(TradePattern.SALE, false, NewAtyQuotation.class);
		// The SALE list shows on NewAtyQuotation and is read through its whole window.
		assertShows("SALE list", all, () -> rows(sale.get().getWindow().getDecorView()));
		sale.pause().stop().destroy();

		// With 8 wares and a page size of 5, page 1 holds wares 0–4 and page 2 holds wares 5–7; a
		// third load finds nothing and shows the toast.
		ATradeApp.pageSize = 5;
		NewAtyQuotation a = (NewAtyQuotation) open(TradePattern.JQ, false, NewAtyQuotation.class).get();
		assertShows("JQ page 1", all.subList(0, 5), () -> rows(a.getWindow().getDecorView()));
		// PullListener is an inner class, so it is created on the screen instance.
		NewAtyQuotation.PullListener pull = a.new PullListener();
		pull.onLoadMore(null);
		assertShows("JQ page 2", all.subList(5, 8), () -> rows(a.getWindow().getDecorView()));
		pull.onLoadMore(null);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void duoShowsOneTabPerBoardWithItsWares() throws Exception {
		FragmentActivity duo = (FragmentActivity) open(TradePattern.JQ, true, DuoAtyQuotation.class).get();
		ViewPager pager = duo.findViewById(R.id.market_fragment_viewpager);
		// There is one tab per board in tickList. Each tab's wares come from klineMap under the
		// board's BID: a comma-separated list of codes, each with its first two characters
		// dropped.
		assertEquals(ATradeApp.tickList.size(), pager.getAdapter().getCount());
		for (int i = 0; i < ATradeApp.tickList.size(); i++) {
			Map board = (Map) ATradeApp.tickList.get(i);
			assertEquals(board.get("BNAME"), pager.getAdapter().getPageTitle(i));
			pager.setCurrentItem(i);
			List<String> wids = new ArrayList<>();
			for (String code : ((String) ATradeApp.klineMap.get(board.get("BID"))).split(",")) {
				wids.add(code.substring(2));
			}
			// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
			// so the tab's view is looked up by that tag.
			View tab = duo.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
			assertShows("board " + board.get("BNAME"), wids, () -> rows(tab));
			((ListView) tab.findViewById(R.id.left_container_listview)).performItemClick(null, 1, 1);
			assertOpensKLineOf(duo, wids.get(1));
		}
	}

	@Test
	public void watchlistShowsTheSavedWaresAndTheQuoteScreenAfterItHearsEveryWare() throws Exception {
		// Saves the fourth and the second ware in that order, and the watchlist must show them in
		// the saved order.
		new OptionStore(ATradeApp.getInstance(), TradePattern.NFXG).saveCodes(all.get(3) + "," + all.get(1));
		ATradeApp.tradePattern = TradePattern.NFXG;
		ActivityController<AtyOptional> optional = Robolectric.buildActivity(AtyOptional.class).setup();
		assertShows("watchlist", Arrays.asList(all.get(3), all.get(1)), () -> rows(grid(optional.get())));
		optional.pause(); // its menu item opens the quote screen, then it stops
		AtyQuotationBase.executor.execute(() -> { try { Thread.sleep(1000); } catch (InterruptedException e) { } }); // a slow update check: the page loads after the service connects
		ActivityController<? extends Activity> quotes = open(TradePattern.NFXG, false, AtyQuotation.class);
		optional.stop().destroy();
		assertShows("quotes", all, () -> rows(grid(quotes.get())));
		Method tick = MarketDataServer.class.getDeclaredMethod("tick");
		tick.setAccessible(true);
		List<String> before = expected(all);
		// Twenty ticks make the prices move; the check after the loop confirms the open screen
		// kept applying pushes.
		for (int i = 0; i < 20; i++) {
			tick.invoke(server);
		}
		assertShows("quotes pushed", all, () -> rows(grid(quotes.get())));
		assertNotEquals(before.get(0), expected(all).get(0)); // a ware not in the watchlist moved
		quotes.pause().stop().destroy();
	}

	private void clearFlashes(AtyQuotationBase a) throws Exception {
		// The sleep outlasts the 500 ms a flash lasts, so the stale check clears every flag set so
		// far.
		Thread.sleep(600);
		new StaleQuoteCheckTask(a).run();
		app.idleFor(100);
	}

	private static void assertOpensKLineOf(Activity a, Object wid) {
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(AtyTimesharingKLine.class.getName(), started.getComponent().getClassName());
		assertEquals(wid, ((EntyMarket) started.getParcelableExtra("ListArray")).getWareId());
	}

	/** Runs the main looper until the screen shows the server's prices of the wares. */
	private void assertShows(String what, List<String> wids, Callable<List<String>> shown) throws Exception {
		// Idles in 40 ms steps for up to 15 s, then asserts once more so that a mismatch reports
		// both lists.
		long end = System.currentTimeMillis() + 15000;
		while (!expected(wids).equals(shown.call()) && System.currentTimeMillis() < end) {
			app.idleFor(40);
		}
		assertEquals(what, expected(wids), shown.call());
	}

	// KEYS, QUOTE and CELLS are parallel arrays: entry i of each is the model key, the server's
	// quote index and the cell view id for the same price.
	private static final String[] KEYS = {"NEWPRICE", "BUYPRICE1", "SALPRICE1", "SETPRICE"};
	private static final int[] QUOTE = {15, 1, 7, 26}; // their indexes in MarketData.quote
	private static final int[] CELLS = {R.id.tv_new_price, R.id.tv_buy_price, R.id.tv_sell_price, R.id.tv_setprice};

	// Maps each ware id through subscriptionMap to the server's code, looks the ware up in byCode,
	// calls quote and scales the four entries by the ware's decimals. For example, a raw 12345
	// with decimals 2 becomes 123.45.
	private static List<String> expected(List<String> wids) throws Exception {
		Object data = field(server, "data");
		Method quote = data.getClass().getDeclaredMethod("quote", Class.forName(data.getClass().getName() + "$Ware"));
		quote.setAccessible(true);
		List<String> out = new ArrayList<>();
		for (String wid : wids) {
			Object ware = ((Map) field(data, "byCode")).get(ATradeApp.subscriptionMap.get(wid));
			StringBuilder row = new StringBuilder(wid);
			for (int i : QUOTE) {
				row.append(' ').append(BigDecimal.valueOf(((long[]) quote.invoke(data, ware))[i], (Integer) field(ware, "decimals")).toPlainString());
			}
			out.add(row.toString());
		}
		return out;
	}

	// The grid's model is a private field of PriceListView, so it is read by reflection; it can be
	// null before the first page.
	private static MarketList grid(Activity a) throws Exception {
		Field data = PriceListView.class.getDeclaredField("data");
		data.setAccessible(true);
		return (MarketList) data.get(a.findViewById(R.id.pricelistview));
	}

	private static List<String> rows(MarketList model) {
		List<String> out = new ArrayList<>();
		// A null model counts as no rows, so assertShows keeps waiting instead of throwing.
		for (Object m : model == null ? new ArrayList() : model.getMarkets()) {
			StringBuilder row = new StringBuilder(((EntyMarket) m).getWareId());
			for (String key : KEYS) {
				row.append(' ').append(((EntyMarket) m).getData().get(key));
			}
			out.add(row.toString());
		}
		return out;
	}

	private static List<String> rows(View root) { // NewAtyQuotation or a board tab
		ListView left = root.findViewById(R.id.left_container_listview);
		ListView right = root.findViewById(R.id.right_container_listview);
		List<String> out = new ArrayList<>();
		// The row count comes from the right list; until its adapter is set, the screen shows no
		// rows.
		for (int i = 0; right.getAdapter() != null && i < right.getAdapter().getCount(); i++) {
			View ware = left.getAdapter().getView(i, null, left);
			StringBuilder row = new StringBuilder(((TextView) ware.findViewById(R.id.left_container_textview1)).getText());
			View cells = right.getAdapter().getView(i, null, right);
			for (int cell : CELLS) {
				row.append(' ').append(((TextView) cells.findViewById(cell)).getText());
			}
			out.add(row.toString());
		}
		return out;
	}

	// getDeclaredField finds only fields declared on the object's own class, not inherited ones.
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
