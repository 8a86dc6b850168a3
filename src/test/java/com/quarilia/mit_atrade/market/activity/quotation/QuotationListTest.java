/*
 * Runs the quotation screens against a fake bound service and hand-filled static caches on
 * ATradeApp. setUp seeds three wares into pendingList, quoteCache, productMap, subscriptionMap and
 * marketMap, and routes binds for BackService to FakeService, which captures each command the
 * screen sends. Tests open a screen, wait on AtyQuotationBase.executor for the page to load, then
 * assert on the static AtyQuotationBase.currentModel. Broadcasts go through LocalBroadcastManager,
 * and the main looper is idled so receivers run before the asserts. Every opened controller is
 * destroyed after each test because the model and refresh timer are static.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.market.activity.AtyTimesharingKLine;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Quote lists as the app joins them: a page built from the ware caches, live pushes with a flash
 * that clears after 500 ms, server sort on a header tap (NewAtyQuotation), local sort on the
 * PriceListView grid (AtyQuotation), and a row tap opening the K-line screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotationListTest {
	/**
	 * Supplies await, used to wait for conditions the screens reach asynchronously.
	 */
	private final AppStart host = new AppStart();

	/** The bound market service: records every command the screen sends. */
	public static final class FakeService extends BackServiceBinder.BinderContract {
		/**
		 * A copy-on-write list, so the test thread can read it in await while other threads append
		 * to it.
		 */
		public final List<String> sent = new CopyOnWriteArrayList<>();

		@Override
		public boolean sendMessage(String message) {
			sent.add(message);
			return true;
		}
	}

	private final FakeService service = new FakeService();
	/**
	 * Each row is KEY, WID, WN and a price. The page keeps the order AG, AU, CU, and the prices
	 * 300 < 5000 < 60000 give the sort tests a known order.
	 */
	private static final String[][] WARES = {{"1", "AG", "白银", "5000"}, {"2", "AU", "黄金", "300"}, {"3", "CU", "铜", "60000"}};

	/**
	 * Builds a complete quote: every price field holds the one given value and every volume or
	 * change field holds "0", so each cell an adapter reads has a value.
	 */
	public static Map<String, String> quote(String wid, String name, String price) {
		Map<String, String> q = new HashMap<>();
		q.put("WAREID", wid);
		q.put("WARENAME", name);
		for (String k : new String[]{"NEWPRICE", "SETPRICE", "OPENPRICE", "HIGHPRICE", "LOWPRICE", "AVGPRICE", "BUYPRICE1", "SALPRICE1"}) {
			q.put(k, price);
		}
		for (String k : new String[]{"RAISELOSE", "ZDF", "NOWNUM", "CONTNUM", "HODENUM", "BUYQTY1", "SALQTY1", "COUNTMONEY"}) {
			q.put(k, "0");
		}
		return q;
	}

	@Before
	public void setUp() {
		// pendingList is replaced and the map entries are overwritten per key, because these
		// statics outlive a single test.
		ATradeApp.pendingList = new ArrayList();
		for (String[] w : WARES) {
			Map<String, String> ware = new HashMap<>();
			ware.put("KEY", w[0]);
			ware.put("WID", w[1]);
			ware.put("WN", w[2]);
			ware.put("BID", "01");
			ATradeApp.pendingList.add(ware);
			ATradeApp.quoteCache.put(w[0], ware);
			ATradeApp.productMap.put(w[1], ware);
			// The subscription code is board id 01 followed by the ware id. startList waits until
			// the joined codes 01AG,01AU,01CU have been sent.
			ATradeApp.subscriptionMap.put(w[1], "01" + w[1]);
			ATradeApp.marketMap.put(w[0], quote(w[1], w[2], w[3]));
		}
		// An empty subscribeCode and a null currentModel make each screen start as if nothing had
		// been subscribed or loaded.
		ATradeApp.subscribeCode = "";
		AtyQuotationBase.currentModel = null;
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService to BackService from this application now connects to FakeService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class), service);
	}

	private final List<ActivityController<?>> opened = new ArrayList<>();

	/**
	 * Records each controller so that closeScreens can tear it down.
	 */
	private <T extends android.app.Activity> T open(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		opened.add(controller);
		return controller.get();
	}

	@After
	public void closeScreens() { // a screen left running (receiver, refresh timer) would act on later tests' shared quote model
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	/** Waits until the shared executor has run the update check and the page task. */
	static void drainExecutor() throws Exception {
		// Submits an empty task and waits on its Future, at most 60 s, for the executor to run it.
		// Idling the main looper then applies whatever the background work posted back to the UI
		// thread.
		AtyQuotationBase.executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void push(android.content.Context context, String action, ArrayList message) {
		Intent intent = new Intent(action);
		// Receivers read the list from the "message" extra; idling the main looper delivers the
		// broadcast before the caller asserts.
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NewAtyQuotation startList() throws Exception {
		NewAtyQuotation activity = open(NewAtyQuotation.class);
		drainExecutor();
		// The page counts as ready only once the subscription for all three wares has gone out.
		host.await(() -> service.sent.contains("01AG,01AU,01CU"));
		return activity;
	}

	@Test
	public void pushedQuoteFlashesAndTheFlashClears() throws Exception {
		NewAtyQuotation activity = startList();
		ListView left = activity.findViewById(R.id.left_container_listview);
		// All three wares fit on one page, so the page label reads 1/1.
		assertEquals(3, left.getAdapter().getCount());
		assertEquals(Arrays.asList("AG", "AU", "CU"), AtyQuotationBase.currentModel.getWareIds());
		assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_page_info)).getText().toString());

		// The screen runs StaleQuoteCheckTask every 500 ms; it is stopped here and run by hand so a
		// slow first layout of the lists cannot clear the flash before it is looked at.
		assertNotNull(AtyQuotationBase.refreshTimer);
		AtyQuotationBase.refreshTimer.cancel();
		// The push record carries only WAREID and the changed field; the model merges it into the
		// existing AU row.
		DataRecord record = new DataRecord();
		Map<String, String> change = new HashMap<>();
		change.put("WAREID", "AU");
		change.put("NEWPRICE", "310");
		record.setData(change);
		push(activity, "SOCKET_PUSH_DATA_ACTION", new ArrayList<>(Arrays.asList(record)));
		// The wait is on the model's update-time entry for AU rather than on the view, since the
		// entry appears once the push has been applied.
		host.await(() -> AtyQuotationBase.currentModel.getUpdateTimes().containsKey("AU"));
		// Index 1 is AU because the model keeps the WARES order.
		EntyMarket au = (EntyMarket) AtyQuotationBase.currentModel.getMarkets().get(1);
		assertEquals("310", au.getData().get("NEWPRICE"));
		// At least one field of the row must carry a flag other than STATE_NORMAL, whichever field
		// the merge marked.
		assertTrue("changed cell flashes", au.getChangeFlags().values().stream()
				.anyMatch(flag -> !Integer.valueOf(CommonUtils.STATE_NORMAL).equals(flag)));

		// older than 500 ms: StaleQuoteCheckTask → 11002 → removeMarket, the flash is gone.
		Thread.sleep(600);
		new StaleQuoteCheckTask(activity).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AtyQuotationBase.currentModel.getUpdateTimes().isEmpty());
		for (Object flag : au.getChangeFlags().values()) {
			assertEquals(Integer.valueOf(CommonUtils.STATE_NORMAL), flag);
		}
	}

	@Test
	public void headerTapAsksTheServerToSortAndShowsItsOrder() throws Exception {
		NewAtyQuotation activity = startList();
		ViewGroup headers = activity.findViewById(R.id.right_title_menu);
		TextView latest = null;
		for (int i = 0; i < headers.getChildCount(); i++) {
			// The header is found by its visible label, not by its position, so the column order
			// does not matter.
			if ("最新".equals(((TextView) headers.getChildAt(i)).getText().toString())) {
				latest = (TextView) headers.getChildAt(i);
			}
		}
		assertNotNull(latest);
		latest.performClick();
		// The test waits for this exact command string, the sort action name followed by its
		// arguments.
		host.await(() -> service.sent.contains("com.quarilia.message_order_ACTION,1,A,0"));

		ArrayList<Map<String, String>> sorted = new ArrayList<>();
		sorted.add(quote("AU", "黄金", "300"));
		sorted.add(quote("AG", "白银", "5000"));
		sorted.add(quote("CU", "铜", "60000"));
		// The server's reply comes back on the same action, and the rows take the reply's order:
		// AU, AG, CU, ascending by price.
		push(activity, "com.quarilia.message_order_ACTION", sorted);
		assertEquals(Arrays.asList("AU", "AG", "CU"), AtyQuotationBase.currentModel.getWareIds());
		assertTrue(activity.sortDesc);
	}

	@Test
	public void boardTabsOpenWithNoBoards() {
		// An empty tickList means there are no boards, so the pager gets no pages.
		ATradeApp.tickList = new ArrayList();
		DuoAtyQuotation duo = open(DuoAtyQuotation.class);
		assertEquals(0, ((android.support.v4.view.ViewPager) duo.findViewById(R.id.market_fragment_viewpager)).getAdapter().getCount());
	}

	@Test
	public void rowTapOpensTheKLineScreenWithThatWare() throws Exception {
		NewAtyQuotation activity = startList();
		ListView left = activity.findViewById(R.id.left_container_listview);
		// Position 1 is AU in the page order AG, AU, CU.
		left.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AtyTimesharingKLine.class.getName(), started.getComponent().getClassName());
		assertEquals("AU", ((EntyMarket) started.getParcelableExtra("ListArray")).getWareId());
		// The tap also fills the shared trade config for the K-line screen: current index 1 is the
		// tapped row, period index 0, and the product codes are the whole page in order.
		assertEquals(1, ATradeApp.tradeConfig.getCurrentIndex());
		assertEquals(0, ATradeApp.tradeConfig.getPeriodIndex());
		assertEquals(Arrays.asList("AG", "AU", "CU"), ATradeApp.tradeConfig.getProductCodes());
	}

	@Test
	public void gridHeaderTapSortsLocally() throws Exception {
		AtyQuotation activity = open(AtyQuotation.class);
		drainExecutor();
		host.await(() -> AtyQuotationBase.currentModel != null);
		// Column definitions come in groups of three with the field key first, so column j's key
		// sits at index j*3.
		List defs = ATradeApp.tradeConfig.getSpotColumnDefs();
		int column = -1;
		for (int j = 0; j * 3 < defs.size(); j++) {
			if ("NEWPRICE".equals(defs.get(j * 3))) {
				column = j;
			}
		}
		assertTrue(column >= 0);
		// true gives descending order, 60000, 5000, 300, which is CU, AG, AU; the false call that
		// follows gives the ascending order AU, AG, CU.
		activity.onHeaderClick(new PriceListView.RowSelection(column, true));
		assertEquals(Arrays.asList("CU", "AG", "AU"), AtyQuotationBase.currentModel.getWareIds());
		activity.onHeaderClick(new PriceListView.RowSelection(column, false));
		assertEquals(Arrays.asList("AU", "AG", "CU"), AtyQuotationBase.currentModel.getWareIds());
	}
}
