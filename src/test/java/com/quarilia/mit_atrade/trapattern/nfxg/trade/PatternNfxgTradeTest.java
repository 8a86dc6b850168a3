/*
 * Exercises XGAtyFragmentTransaction, the NFXG screen, against a local MisAdapterServer: buying a
 * package and cancelling a condition order. @Before waits until all six adapters hold the server's
 * rows (3 packages on offer, 1 owned, 4 condition orders, 3 and 3 financial rows, 1 applied
 * today), so the tests can index into them. @After stops the server.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.trade;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatternNfxgTradeTest {
	private final AppStart host = new AppStart();
	private MisAdapterServer server;
	private XGAtyFragmentTransaction aty;

	@Before
	public void openScreen() throws Exception {
		server = TradeScreens.startServer();
		aty = TradeScreens.open(TradePattern.NFXG, XGAtyFragmentTransaction.class).get();
		host.await(() -> aty.comboDoAdapter.getCount() == 3 && aty.myComboAdapter.getCount() == 1
				&& aty.condListAdapter.getCount() == 4 && aty.financialApplyAdapter.getCount() == 3
				&& aty.financialQueryAdapter.getCount() == 3 && aty.todayApplyAdapter.getCount() == 1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void buyingAPackageAddsItToMyPackages() throws Exception {
		// getView with no convert view and no parent builds row 1 directly, so its button runs the
		// adapter's handler without any list layout.
		aty.comboDoAdapter.getView(1, null, null).findViewById(R.id.xg_combo_do_btn_submit).performClick();
		// One owned package plus the bought one gives 2; the new one is item 1, named as the
		// quarterly package.
		host.await(() -> aty.myComboAdapter.getCount() == 2);
		assertEquals("套餐购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals("季度套餐", ((Map) aty.myComboAdapter.getItem(1)).get("TAOCANNAME"));
	}

	@Test
	public void cancellingAnUntriggeredConditionOrderShowsItCancelled() throws Exception {
		// Row 1 is an order that has not been triggered, so its button offers cancelling (撤销).
		Button operate = (Button) aty.condListAdapter.getView(1, null, null).findViewById(R.id.xg_cond_lv_item_operate);
		assertEquals("撤销", operate.getText().toString());
		operate.performClick();
		// STATE becomes C once the server has taken the cancel; a row view built after that shows
		// the cancelled text.
		host.await(() -> "C".equals(((Map) aty.condListAdapter.getItem(1)).get("STATE")));
		assertEquals("已撤销", ((TextView) aty.condListAdapter.getView(1, null, null)
				.findViewById(R.id.xg_cond_lv_item_state)).getText().toString());
	}
}
