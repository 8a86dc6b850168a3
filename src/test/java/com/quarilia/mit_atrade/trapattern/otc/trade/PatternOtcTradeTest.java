/*
 * Tests OtcAtyFragmentTransaction, the OTC screen, against a local MisAdapterServer: a market
 * close of the AU holding, and how a deal row without a commission is shown. @Before only starts
 * the server, so each test opens the screen itself. The close test keeps the controller so it can
 * pause and resume the screen and see the lists again.
 */
package com.quarilia.mit_atrade.trapattern.otc.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PatternOtcTradeTest {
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
	public void marketCloseRemovesTheHoldingAndAddsTheClosingDeal() throws Exception {
		ActivityController<OtcAtyFragmentTransaction> controller = TradeScreens.open(TradePattern.OTC, OtcAtyFragmentTransaction.class);
		final OtcAtyFragmentTransaction aty = controller.get();
		host.await(() -> aty.ownCollectAdapter.getCount() == 3 && aty.dealListAdapter.getCount() == 3);
		assertEquals("AU", ((Map) aty.ownCollectAdapter.getItem(0)).get("WARE_ID"));

		aty.ownCollectAdapter.getView(0, null, null).findViewById(R.id.btnMarketClosePosition).performClick();
		// The close button on the holding row only starts OtcAtyTransMarketCP; the screen is built
		// here from that intent, which carries the holding, as the AU label shows.
		Intent next = shadowOf(aty).getNextStartedActivity();
		final OtcAtyTransMarketCP close = Robolectric.buildActivity(OtcAtyTransMarketCP.class, next).setup().get();
		assertEquals("AU", ((TextView) close.findViewById(R.id.txtWareId)).getText().toString());
		close.findViewById(R.id.btnMarketClose).performClick();
		// The close screen finishes once its order is through; waiting on that keeps the reload
		// after the request.
		host.await(() -> close.isFinishing());

		// Leaving for the close screen and coming back is simulated by pause and resume, after
		// which the lists must hold the server's new state.
		controller.pause().resume();
		// 3 holdings minus AU leave 2, and the close adds a fourth deal at index 3, marked as a
		// closing trade (平仓).
		host.await(() -> aty.ownCollectAdapter.getCount() == 2 && aty.dealListAdapter.getCount() == 4);
		assertFalse("AU".equals(((Map) aty.ownCollectAdapter.getItem(0)).get("WARE_ID")));
		TextView flat = (TextView) aty.dealListAdapter.getView(3, null, null).findViewById(R.id.txtBuildFlat);
		assertEquals("平仓", flat.getText().toString());
	}

	@Test
	public void dealWithoutCommissionShowsADash() throws Exception {
		final OtcAtyFragmentTransaction aty = TradeScreens.open(TradePattern.OTC, OtcAtyFragmentTransaction.class).get();
		host.await(() -> aty.dealListAdapter.getCount() == 3);
		((Map) aty.dealListAdapter.getItem(0)).remove("TRADE_COMM");
		TextView comm = (TextView) aty.dealListAdapter.getView(0, null, null).findViewById(R.id.txtTradeComm);
		assertEquals("手续费：--", comm.getText().toString());
	}
}
