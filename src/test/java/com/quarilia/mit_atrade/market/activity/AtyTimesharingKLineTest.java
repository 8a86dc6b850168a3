/*
 * Opens AtyTimesharingKLine under Robolectric with three seeded wares on board "01" and a
 * FakeService in place of BackService, so every request the screen makes is recorded in
 * service.sent. The tests answer the screen by sending local broadcasts that carry DataRecord
 * lists, and idle the main looper so the receivers run before asserting. They check the first
 * requests, period tabs with the ktype a reply must match, history paging on an empty reply, deal
 * merging, a board with fewer depth levels, wrap-around ware switching, and the watchlist buttons.
 * The screen is destroyed after each test because the seeded static caches and receivers would
 * otherwise carry over.
 */
package com.quarilia.mit_atrade.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.market.activity.quotation.QuotationListTest;
import com.quarilia.mit_atrade.market.helper.OptionStore;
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

/**
 * The K-line screen as a list row opens it: its requests per period tab (with the ktype the
 * replies are matched on), previous/next ware, and the watchlist buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AtyTimesharingKLineTest {
	private final AppStart host = new AppStart();

	private final QuotationListTest.FakeService service = new QuotationListTest.FakeService();
	/**
	 * Each row is KEY, WID, name and price, in the order the arrows walk through.
	 */
	private static final String[][] WARES = {{"1", "AG", "白银", "5000"}, {"2", "AU", "黄金", "300"}, {"3", "CU", "铜", "60000"}};
	private ActivityController<AtyTimesharingKLine> screen;
	private AtyTimesharingKLine activity;

	/**
	 * Builds a full quote: every price field takes the given price, totals are zero, and each of
	 * five depth levels has quantity equal to its level, so level 3 has quantity 3.
	 */
	private static Map<String, String> quote(String wid, String name, String price) {
		Map<String, String> q = new HashMap<>();
		q.put("WAREID", wid);
		q.put("WARENAME", name);
		for (String k : new String[]{"NEWPRICE", "SETPRICE", "OPENPRICE", "HIGHPRICE", "LOWPRICE"}) {
			q.put(k, price);
		}
		for (String k : new String[]{"RAISELOSE", "ZDF", "CONTNUM", "HODENUM", "COUNTMONEY", "NOWNUM"}) {
			q.put(k, "0");
		}
		for (int level = 1; level <= 5; level++) {
			q.put("BUYPRICE" + level, price);
			q.put("SALPRICE" + level, price);
			q.put("BUYQTY" + level, "" + level);
			q.put("SALQTY" + level, "" + level);
		}
		return q;
	}

	@Before
	public void setUp() {
		List<String> ids = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String[] w : WARES) {
			Map<String, String> ware = new HashMap<>();
			ware.put("KEY", w[0]);
			ware.put("WID", w[1]);
			ware.put("WN", w[2]);
			ware.put("BID", "01");
			ATradeApp.productMap.put(w[1], ware);
			ATradeApp.subscriptionMap.put(w[1], "01" + w[1]);
			ATradeApp.marketMap.put(w[0], quote(w[1], w[2], w[3]));
			// Each ware code gets an index of "5", and board "01" gets a tick of "5", which the
			// depth lists show as five levels.
			ATradeApp.indexMap.put("01" + w[1], "5");
			ids.add(w[1]);
			names.add(w[2]);
		}
		ATradeApp.tickMap.put("01", "5");
		ATradeApp.depthMap.put("01", "09:00-11:30,13:30-15:00");
		ATradeApp.tradeConfig.setWareIds(ids);
		ATradeApp.tradeConfig.setWareNames(names);
		ATradeApp.tradeConfig.setCurrentIndex(0);
		ATradeApp.tradeConfig.setPeriodType(0);

		Application app = RuntimeEnvironment.getApplication();
		// Binding BackService now yields the FakeService binder, so requests land in sent.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class), service);
		EntyMarket market = new EntyMarket();
		market.setData(quote("AG", "白银", "5000"));
		market.setWareId("AG");
		market.setWareName("白银");
		// The intent carries the row's EntyMarket under "ListArray", as a list tap would.
		Intent intent = new Intent(app, AtyTimesharingKLine.class).putExtra("ListArray", market);
		screen = Robolectric.buildActivity(AtyTimesharingKLine.class, intent).setup();
		activity = screen.get();
	}

	@After
	public void closeScreen() {
		screen.pause().stop().destroy(); // else its receiver hears the next test's broadcasts
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensOnTheTimeSharingOfTheTappedWare() throws InterruptedException {
		// Opening sends the subscription for 01AG plus its deal and time-sharing requests, all
		// with the board-prefixed code.
		host.await(() -> service.sent.contains("getTimesDealsDetails01AG"));
		assertTrue(service.sent.containsAll(Arrays.asList("01AG", "getDealDetails01AG")));
		assertEquals("AG", text(R.id.txt_ware_id));
		assertEquals(5, ((ListView) activity.findViewById(R.id.listViewSFiveSpeed)).getAdapter().getCount());
		// The deal list already holds ROW_COUNT rows before any deal has arrived.
		assertEquals(PollingHelper.ROW_COUNT, ((ListView) activity.findViewById(R.id.liviDealDetail)).getAdapter().getCount());
	}

	@Test
	public void periodTabsRequestTheirKTypeAndOnlyThatReplyIsDrawn() throws InterruptedException {
		host.await(() -> service.sent.contains("getTimesDealsDetails01AG"));
		// The right tab asks for minute bars with ktype H and stores H as the current kline type.
		click(R.id.right);
		host.await(() -> service.sent.contains("getKLinesMinuteDetailsDetails01AG,H"));
		assertEquals("H", ATradeApp.tradeConfig.getKlineType());

		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(0);
		// Tab 6 asks for day bars with ktype E, and periodIndex follows the tab index.
		tabs.getChildAt(6).performClick();
		host.await(() -> service.sent.contains("getKLinesDayDetailsDetails01AG,E"));
		assertEquals(6, ATradeApp.tradeConfig.getPeriodIndex());

		ArrayList<DataRecord> bars = new ArrayList<>();
		for (String date : new String[]{"20240102", "20240103", "20240104"}) {
			Map<String, String> bar = new HashMap<>();
			bar.put("WAREID", "AG");
			bar.put("COUNTDATE", date);
			bar.put("HQTIME", date);
			for (String k : new String[]{"OPENPRICE", "HIGHPRICE", "LOWPRICE", "CLOSEPRICE", "AVG5"}) {
				bar.put(k, "5000");
			}
			bar.put("CONTNUM", "10");
			DataRecord record = new DataRecord();
			record.setData(bar);
			bars.add(record);
		}
		// An H reply arriving after the switch to E is not drawn.
		broadcastKLine("H", bars.subList(0, 1));
		assertTrue(activity.chartView.dataList.isEmpty());
		broadcastKLine("E", bars);
		assertEquals(3, activity.chartView.dataList.size());
		// fewer bars than a screen: the older day bars before the first one are asked for
		host.await(() -> service.sent.contains("getKLinesDayDetailsDetails01AG,E,,20240102"));
	}

	/**
	 * With null bars, no "message" extra is put, which is how an empty reply is sent.
	 */
	private void broadcastKLine(String ktype, List<DataRecord> bars) {
		Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
		intent.putExtra("ktype", ktype);
		if (bars != null) {
			intent.putExtra("message", new ArrayList<>(bars));
		}
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcastDeals(DataRecord... deals) {
		Intent intent = new Intent("SOCKET_PUSH_DEALS_DATA_ACTION");
		intent.putExtra("message", new ArrayList<>(Arrays.asList(deals)));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataRecord record(String... keyValues) {
		Map<String, String> fields = new HashMap<>();
		// Arguments are alternating key/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			fields.put(keyValues[i], keyValues[i + 1]);
		}
		DataRecord record = new DataRecord();
		record.setData(fields);
		return record;
	}

	@Test
	public void emptyHistoryReplyPastTheLastPageKeepsTheBarsDrawn() throws InterruptedException {
		host.await(() -> service.sent.contains("getTimesDealsDetails01AG"));
		click(R.id.right);
		host.await(() -> service.sent.contains("getKLinesMinuteDetailsDetails01AG,H"));
		List<DataRecord> bars = new ArrayList<>();
		for (String time : new String[]{"09:01", "09:02", "09:03"}) {
			bars.add(record("WAREID", "AG", "COUNTDATE", "20240102", "HQTIME", time, "OPENPRICE", "5000", "HIGHPRICE", "5000",
					"LOWPRICE", "5000", "CLOSEPRICE", "5000", "CONTNUM", "10"));
		}
		broadcastKLine("H", bars);
		// Three bars do not fill the screen, so the screen asks for history page 2.
		host.await(() -> service.sent.contains("getHistoryKLinesMinuteDetailsDetails01AG,H,2"));
		AtyTimesharingKLine.pageIndex = 7; // the last page of an index of "5"
		broadcastKLine("H", null);
		// The empty reply leaves the three bars drawn and pageIndex unchanged at 7.
		assertEquals(3, activity.chartView.dataList.size());
		assertEquals(7, AtyTimesharingKLine.pageIndex);
	}

	@Test
	public void smallDealPushWithNothingNewKeepsTheDealsShown() throws InterruptedException {
		host.await(() -> service.sent.contains("getDealDetails01AG"));
		DataRecord[] deals = new DataRecord[12];
		// Deals 10 to 21 carry times 09:30:10 to 09:30:21, so item 11 is the newest.
		for (int i = 10; i < 22; i++) {
			deals[i - 10] = record("WAREID", "AG", "TIMESTAMP", "" + i, "HQTIME", "2024-01-02 09:30:" + i, "NEWPRICE", "5000", "NOWNUM", "1");
		}
		broadcastDeals(deals);
		ListView list = activity.findViewById(R.id.liviDealDetail);
		assertEquals("2024-01-02 09:30:21", ((Map) list.getAdapter().getItem(11)).get("HQTIME"));

		// A deal for AU does not touch AG's list.
		broadcastDeals(record("WAREID", "AU", "HQTIME", "2024-01-02 09:31:00", "NEWPRICE", "300", "NOWNUM", "1"));
		assertEquals("2024-01-02 09:30:21", ((Map) list.getAdapter().getItem(11)).get("HQTIME"));
		// An AG deal older than those shown leaves both ends of the list as they were.
		broadcastDeals(record("WAREID", "AG", "HQTIME", "2024-01-02 09:29:00", "NEWPRICE", "5000", "NOWNUM", "1"));
		assertEquals("2024-01-02 09:30:10", ((Map) list.getAdapter().getItem(0)).get("HQTIME"));
		assertEquals("2024-01-02 09:30:21", ((Map) list.getAdapter().getItem(11)).get("HQTIME"));
	}

	@Test
	public void nextWareOfAThreeLevelBoardShowsItsOwnDepth() {
		((Map) ATradeApp.productMap.get("AU")).put("BID", "02");
		ATradeApp.tickMap.put("02", "3");
		((Map) ATradeApp.marketMap.get("2")).remove("BUYQTY1");
		click(R.id.imgViewRight);
		assertEquals(3, ((ListView) activity.findViewById(R.id.listViewSFiveSpeed)).getAdapter().getCount());
		assertEquals("三档", ((TextView) activity.findViewById(R.id.fiveSpeed1)).getText().toString());
		ListView buy = activity.findViewById(R.id.listViewBFiveSpeed);
		View row = buy.getAdapter().getView(0, null, buy); // 买1 has a price but no quantity
		assertEquals("300 --", ((TextView) row.findViewById(R.id.txtPrice)).getText() + " " + ((TextView) row.findViewById(R.id.txtAmount)).getText());
	}

	@Test
	public void arrowsSwitchToTheNextAndPreviousWareWrappingAround() throws InterruptedException {
		// Right from AG goes to AU, and tradeConfig's product code follows.
		click(R.id.imgViewRight);
		assertEquals("AU", text(R.id.txt_ware_id));
		assertEquals("AU", ATradeApp.tradeConfig.getProductCode());
		host.await(() -> service.sent.contains("getTimesDealsDetails01AU"));
		click(R.id.imgViewLeft);
		// Left from AU reaches AG, and left again wraps around to the last ware, CU, at index 2.
		click(R.id.imgViewLeft);
		assertEquals("CU", text(R.id.txt_ware_id));
		assertEquals(2, ATradeApp.tradeConfig.getCurrentIndex());
	}

	@Test
	public void watchlistButtonsStoreAndRemoveTheWare() {
		// A separate OptionStore with the same trade pattern reads what the screen stored. Each
		// button, once clicked, gives way to the other.
		OptionStore store = new OptionStore(activity, ATradeApp.tradePattern);
		click(R.id.addoption_txt);
		assertTrue(store.containsCode("AG"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deloption_txt).getVisibility());
		click(R.id.deloption_txt);
		assertFalse(store.containsCode("AG"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.addoption_txt).getVisibility());
	}
}
