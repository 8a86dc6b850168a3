/*
 * Checks TzpAtyFragmentTransaction, the TZP screen, against a local MisAdapterServer. One test
 * confirms each of its seven lists is filled and that rows render the ware code, the side and the
 * gain colour. The other calls TzpRequest.requestMttzp1002 directly with an empty map and expects
 * STATE "2". @Before starts the server for both, and @After stops it.
 */
package com.quarilia.mit_atrade.trapattern.tzp.trade;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quarilia.mit_atrade.AppStart;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.TradeScreens;
import com.quarilia.mit_atrade.trapattern.tzp.TzpRequest;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternTzpTradeTest {
	private final AppStart host = new AppStart();
	private MisAdapterServer server;

	@Before
	public void startServer() throws Exception {
		server = TradeScreens.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void everyListShowsTheStandInsRows() throws Exception {
		final TzpAtyFragmentTransaction aty = TradeScreens.open(TradePattern.TZP, TzpAtyFragmentTransaction.class).get();
		// Every adapter is waited on, because the lists arrive on their own requests and in no
		// fixed order.
		host.await(() -> aty.orderDetailAdapter.getCount() == 3 && aty.dealDetailAdapter.getCount() == 2
				&& aty.hisDealAdapter.getCount() == 3 && aty.hisOrderAdapter.getCount() == 4
				&& aty.applyQueryAdapter.getCount() == 2 && aty.applyOrderDetailAdapter.getCount() == 2
				&& aty.disOrderAdapter.getCount() == 2);
		// Row 1 of the order details is the PD holding; its code view and float view are taken.
		TextView[] hold = row(aty.orderDetailAdapter.getView(1, null, null), R.id.tv_wrae_id, R.id.tv_b_s_float);
		assertEquals("PD", hold[0].getText().toString());
		// PD was bought 16 steps under the settlement price: a gain, in the positive colour
		assertEquals(CommonUtils.POSITIVE_COLOR, hold[1].getCurrentTextColor());
		// The first historical deal is a PT buy, shown as 买.
		TextView[] deal = row(aty.hisDealAdapter.getView(0, null, null), R.id.txtCode, R.id.txtDealType);
		assertEquals("PT", deal[0].getText().toString());
		assertEquals("买", deal[1].getText().toString());
	}

	@Test
	public void anUnknownCodeReturnsTheFailureState() {
		// The empty map carries no code. The call returns the server's reply map directly, without
		// going through a screen.
		Map reply = new TzpRequest().requestMttzp1002(new HashMap());
		assertEquals("2", reply.get("STATE"));
	}

	/**
	 * Looks up each id in one row view and casts the result to TextView, keeping the order of ids,
	 * so row(v, a, b)[1] is the view of b.
	 */
	private static TextView[] row(android.view.View view, int... ids) {
		TextView[] views = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			views[i] = (TextView) view.findViewById(ids[i]);
		}
		return views;
	}
}
