/*
 * Drives the JQ pre-order list, the preOrders fragment of AtyFragmentTransaction, against a local
 * MisAdapterServer. It covers sorting a column both ways, loading the second page by pulling up,
 * and transferring the first contract, with and without a server that answers. Each test gets a
 * fresh server and screen in @Before, which waits through host.await until the first page and the
 * summary have arrived. @After stops the server.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.TradeScreens;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JQ pre-orders (the stand-in's 26 open contracts, 20 a page): list, sort, paging, transfer. */
@RunWith(RobolectricTestRunner.class)
public class PatternJqTradeTest {
	private final AppStart host = new AppStart();
	private MisAdapterServer server;
	private PreOrdersFragment f;

	@Before
	public void openScreen() throws Exception {
		server = TradeScreens.startServer();
		f = TradeScreens.open(TradePattern.JQ, AtyFragmentTransaction.class).get().preOrders;
		// Both lists must be filled before any test indexes into f, or the get calls below would
		// fail.
		host.await(() -> f.detailList.size() == 20 && f.summaryList.size() == 4);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * NUM of row i as a number: the map holds strings, and comparing them as text would put "10"
	 * before "9".
	 */
	private double num(int i) {
		return Double.parseDouble((String) ((Map) f.detailList.get(i)).get("NUM"));
	}

	@Test
	public void columnSortReordersTheRowsBothWays() throws Exception {
		// Before any sort, the rows come in contract order, starting with 2400101.
		assertEquals("2400101", ((Map) f.detailList.get(0)).get("CONTNO"));
		View sortNum = f.getView().findViewById(R.id.jq_trade_btn_cont_price_num);
		sortNum.performClick();
		// The arrow of the sorted column becoming visible is taken as the sign that the sort has
		// finished.
		host.await(() -> f.ibtnContPriceNum.getVisibility() == View.VISIBLE);
		for (int i = 1; i < f.detailList.size(); i++) {
			assertTrue(num(i - 1) <= num(i));
		}
		// A second click on the same column reverses the order, so the same rows are now checked
		// as non-increasing.
		sortNum.performClick();
		host.await(() -> f.ibtnContPriceNum.getVisibility() == View.VISIBLE);
		for (int i = 1; i < f.detailList.size(); i++) {
			assertTrue(num(i - 1) >= num(i));
		}
		assertEquals(View.GONE, f.progressDetail.getVisibility());
	}

	@Test
	public void pullingUpLoadsTheNextPageThenSaysAllLoaded() throws Exception {
		// 26 contracts at 20 a page give ceil(26 / 20) = 2 pages.
		assertEquals(2, f.pageCount);
		f.refreshListener.onPullUpToRefresh(f.listOrdersDetail);
		host.await(() -> f.detailList.size() == 26);
		// Index 25 is the 26th and last contract, so the pull appended rows 21 to 26 after the
		// first 20.
		assertEquals("2400126", ((Map) f.detailList.get(25)).get("CONTNO"));

		// With both pages loaded, a further pull adds no rows and only shows the all-loaded toast;
		// idle lets that toast be posted before it is read.
		f.refreshListener.onPullUpToRefresh(f.listOrdersDetail);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(26, f.detailList.size());
	}

	@Test
	public void transferNeedsAValidPriceAndThenClosesTheContract() throws Exception {
		Map first = (Map) f.detailList.get(0); // 2400101: AU, sold 17, the only AU sale
		f.listOrdersDetail.getRefreshableView().performItemClick(null, 1, 1); // row 1 = first record, after the header
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText price = (EditText) dialog.findViewById(R.id.edtOwnPri);
		assertEquals("17", ((EditText) dialog.findViewById(R.id.edtOwnNum)).getText().toString());

		// A price of 0 is refused with a toast, and the dialog stays open for another try.
		price.setText("0");
		AppStart.findText(dialog.getWindow().getDecorView(), "确定").performClick();
		assertEquals("输入价格错误！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// The contract's own price passes the check.
		price.setText((String) first.get("PRICE"));
		AppStart.findText(dialog.getWindow().getDecorView(), "确定").performClick();
		assertFalse(dialog.isShowing());
		// After the transfer the list reloads. 25 contracts remain, so the first page is still
		// full at 20, but 2400101 no longer heads it.
		host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && f.detailList.size() == 20
				&& !"2400101".equals(((Map) f.detailList.get(0)).get("CONTNO")));
		assertEquals("委托成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Map au = null;
		for (Object row : f.summaryList) {
			// The last row with WAREID AU wins; rows of other wares leave au unchanged.
			au = "AU".equals(((Map) row).get("WAREID")) ? (Map) row : au;
		}
		// Closing the only AU sale leaves 0 held for AU.
		assertEquals("0", au.get("SHOLDNUM"));
	}

	@Test
	public void transferWithNoAnswerSaysItFailedAndKeepsTheContract() throws Exception {
		// Set after @Before has loaded the lists, so only the transfer request goes to the dead
		// port.
		ATradeApp.appName = "http://127.0.0.1:1"; // nothing answers there
		f.listOrdersDetail.getRefreshableView().performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtOwnPri)).setText((String) ((Map) f.detailList.get(0)).get("PRICE"));
		AppStart.findText(dialog.getWindow().getDecorView(), "确定").performClick();
		host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("委托失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed transfer leaves the list untouched, still headed by 2400101.
		assertEquals("2400101", ((Map) f.detailList.get(0)).get("CONTNO"));
	}
}
