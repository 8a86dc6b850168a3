/*
 * Runs NewFragQuotation for board "01" inside a bare FragmentActivity under Robolectric. Its
 * inputs are static ATradeApp caches seeded before each test, and a FakeService bound in place of
 * BackService whose sent list records every subscription. showTab adds the fragment as the visible
 * pager page, and the helpers read rows, cell texts and backgrounds through the two list adapters.
 * The tests cover the first page and its subscription, a pushed price's flash and its clearing by
 * SyncTimerTask, pull-up paging to the end, visibility changes during the startup wait, and the
 * version check against a local MisAdapterServer whose served version is rewritten per test.
 * Asynchronous results are awaited through AppStart.await.
 */
package com.quarilia.mit_atrade.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.market.activity.quotation.QuotationListTest;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One board tab (DuoAtyQuotation's page) built from the ware caches: rows, live flash, paging, update check. */
@RunWith(RobolectricTestRunner.class)
public class NewFragQuotationTest {
	/**
	 * host supplies the await helper. service records in sent what the fragment sends once bound.
	 */
	private final AppStart host = new AppStart();
	private final QuotationListTest.FakeService service = new QuotationListTest.FakeService();
	private Application app;
	private FragmentActivity activity;
	private NewFragQuotation fragment;

	/** 7 wares in board "01", pages of 5; ware A2 has no cached quote yet. */
	@Before
	public void seedCaches() {
		// Each ware is keyed "1" to "7" in quoteCache and marketMap and by its WID elsewhere. The
		// loop also builds the board block "01A1,01A2,...,01A7" that klineMap holds under "01".
		app = RuntimeEnvironment.getApplication();
		ATradeApp.tradePattern = TradePattern.JQ;
		ATradeApp.pageSize = 5;
		ATradeApp.cacheEnabled = true;
		ATradeApp.subscribeCode = "";
		ATradeApp.appName = null; // no MIS-Adapter unless a test starts one
		StringBuilder block = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			Map ware = new HashMap();
			ware.put("KEY", "" + i);
			ware.put("WID", "A" + i);
			ware.put("WN", "品种" + i);
			ATradeApp.productMap.put("A" + i, ware);
			ATradeApp.quoteCache.put("" + i, ware);
			ATradeApp.subscriptionMap.put("A" + i, "01A" + i);
			if (i != 2) {
				ATradeApp.marketMap.put("" + i, QuotationListTest.quote("A" + i, "品种" + i, "100.00"));
			}
			block.append(i == 1 ? "" : ",").append("01A" + i);
		}
		ATradeApp.klineMap.put("01", block.toString());
		ATradeApp.subscribedCount = "7";
		// Any bind to BackService from this application now returns the FakeService binder, so no
		// real socket service starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class), service);
	}

	private ActivityController<FragmentActivity> screen;

	private void showTab() {
		// setup() takes the activity through create, start and resume before the fragment is
		// added.
		screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = screen.get();
		fragment = NewFragQuotation.newInstance("01");
		fragment.setUserVisibleHint(true); // the pager's primary page
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit now, so the fragment's view exists when showTab returns and list() can
		// call getView().
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private ListView list(int id) {
		return (ListView) fragment.getView().findViewById(id);
	}

	private View row(int listId, int position) {
		ListView lv = list(listId);
		// A null convertView makes the adapter build a fresh row, so each call reflects the
		// current data rather than a recycled view.
		return lv.getAdapter().getView(position, null, lv);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int rows() {
		ListView lv = list(R.id.left_container_listview);
		// Reports 0 while the view or adapter is not there yet, so it can be awaited straight
		// after showTab.
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private int background(View cell) {
		// Any background that is not a plain colour reads as 0, which is how the cleared cell is
		// recognised.
		return cell.getBackground() instanceof ColorDrawable ? ((ColorDrawable) cell.getBackground()).getColor() : 0;
	}

	@Test
	public void pushedPriceFlashesTheCellUntilTheRefreshTimerClearsIt() throws Exception {
		showTab();
		// Seven wares with a page size of 5 give 5 rows on the first page.
		host.await(() -> rows() == 5);
		assertEquals("品种1", text(row(R.id.left_container_listview, 0), R.id.left_container_textview0));
		assertEquals("A1", text(row(R.id.left_container_listview, 0), R.id.left_container_textview1));
		// A2 has no cached quote but still gets a row, named from the ware cache.
		assertEquals("品种2", text(row(R.id.left_container_listview, 1), R.id.left_container_textview0));
		assertTrue(text(row(R.id.right_container_listview, 0), R.id.tv_new_price).startsWith("100"));
		// The expected subscription is the first page's five codes joined by commas, with no
		// trailing comma.
		StringBuilder page = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			page.append(i == 1 ? "" : ",").append("01A" + i);
		}
		host.await(() -> service.sent.contains(page.toString())); // the page's wares are subscribed

		MarketBaseActivity.refreshTimer.cancel(); // the clearing tick is run by hand below
		Map push = new HashMap();
		push.put("WAREID", "A1");
		push.put("NEWPRICE", "101.00");
		DataRecord record = new DataRecord();
		record.setData(push);
		ArrayList pushed = new ArrayList();
		pushed.add(record);
		// The push takes the same local broadcast action the socket layer uses, with the
		// DataRecord list under "message".
		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent("SOCKET_PUSH_DATA_ACTION").putExtra("message", pushed));
		host.await(() -> text(row(R.id.right_container_listview, 0), R.id.tv_new_price).startsWith("101"));
		assertEquals(CommonUtils.redFlashBackground, background(row(R.id.right_container_listview, 0).findViewById(R.id.tv_new_price)));
		// Waiting past the refresh interval makes the flash old enough to clear, and the tick is
		// then run directly on this thread.
		Thread.sleep(MarketBaseActivity.TIME_REFRESH_INTERNAL + 100);
		new SyncTimerTask(fragment).run();
		host.await(() -> background(row(R.id.right_container_listview, 0).findViewById(R.id.tv_new_price)) == 0);
	}

	@Test
	public void pullUpPagesThroughTheBoardAndStopsAfterItsLastWare() throws Exception {
		showTab();
		host.await(() -> rows() == 5);
		NewFragQuotation.ScrollListener pull = fragment.new ScrollListener();
		// The second page holds only wares 6 and 7, and the list shows that page alone, so the
		// count drops to 2 rather than growing to 7.
		pull.onLoadMore(null);
		host.await(() -> rows() == 2);
		assertEquals("品种6", text(row(R.id.left_container_listview, 0), R.id.left_container_textview0));
		pull.onLoadMore(null);
		// A third pull finds no wares left, shows the end-of-data toast and leaves pageNumber at
		// 2.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, fragment.pageNumber);
	}

	/** The user swipes to another board, or closes the screen, while the startup wait still runs. */
	@Test
	public void pageLeftDuringTheStartupWaitListensToNothingAndBindsNothing() throws Exception {
		showTab();
		// The newest dialog is the startup wait that showTab opened.
		Dialog wait = ShadowDialog.getLatestDialog();
		fragment.setUserVisibleHint(false);
		host.await(() -> !wait.isShowing());
		// Hidden before the wait ended, the page leaves no service connection behind.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		fragment.setUserVisibleHint(true); // back on the board: it loads and listens again
		host.await(() -> rows() == 5);
		// Visible again, exactly one connection exists, and the next hide drops it at once.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		fragment.setUserVisibleHint(false);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		fragment.setUserVisibleHint(true);
		Dialog again = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy(); // closed during the wait: the late task must not bind from a detached page
		// The wait dialog must still close after the activity has been destroyed.
		host.await(() -> !again.isShowing());
	}

	private static Dialog updateDialog() {
		// The update dialog is told apart from other dialogs by its new-version view, and only
		// dialogs still showing count.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow().getDecorView().findViewById(R.id.txtNewVersionVal) != null) {
				return d;
			}
		}
		return null;
	}

	private MisAdapterServer misAdapter(String version) throws Exception {
		// The data comes from the resource next to MisAdapterServer on the classpath, or else from
		// its DEFAULT_DATA path.
		InputStream in = MisAdapterServer.class.getResourceAsStream("mis-adapter.txt");
		String data = new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get(MisAdapterServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
		Path file = Files.createTempFile("mis-adapter", ".txt");
		// (?m) makes ^ and $ match at each line, so only the first line starting "version=" is
		// rewritten; "version=1.0.0" becomes, for example, "version=1.0.1".
		Files.write(file, data.replaceFirst("(?m)^version=.*$", "version=" + version).getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server take a free port, read back through getPort for appName. The
		// caller must stop the server, as both tests do in finally.
		MisAdapterServer server = new MisAdapterServer(0, file.toString());
		server.start();
		ATradeApp.appName = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	@Test
	public void newerVersionOffersUpgradeWhichInstallsTheDownloadedApk() throws Exception {
		// Serving 1.0.1, a version different from the app's versionName, must bring up the upgrade
		// dialog.
		MisAdapterServer server = misAdapter("1.0.1");
		try {
			showTab();
			host.await(() -> updateDialog() != null);
			View content = updateDialog().getWindow().getDecorView();
			assertEquals(app.getString(R.string.versionName), ((TextView) content.findViewById(R.id.txtCurrentVersionVal)).getText().toString());
			assertEquals("1.0.1", ((TextView) content.findViewById(R.id.txtNewVersionVal)).getText().toString());
			assertNotNull(AppStart.findText(content, "稍后升级")); // UPDATEFLG B: the upgrade may wait
			// Choosing to upgrade now finishes the activity. The downloaded APK then goes to an
			// ACTION_VIEW intent carrying the package-archive MIME type.
			AppStart.findText(content, "立刻升级").performClick();
			assertTrue(activity.isFinishing());
			final Intent[] installer = new Intent[1];
			// The one-element array lets the lambda keep the intent it found.
			host.await(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
		} finally {
			server.stop();
		}
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		// The served version equals the app's own versionName.
		MisAdapterServer server = misAdapter(app.getString(R.string.versionName));
		try {
			showTab();
			host.await(() -> rows() == 5); // the update reply was handled before the page (one executor)
			assertNull(updateDialog());
		} finally {
			server.stop();
		}
	}
}
