/*
 * Runs AtyWelcome against a local MarketDataServer and MisAdapterServer on fixed ports, using
 * AppStart for the host binder and for looper pumping. The first test checks what the probe and
 * registration leave behind: the server addresses, the stored SIGNATURE and AGREEFLAG, a filled
 * productMap and the agreement dialog. After agreeing, the invite code leads home. The second test
 * starts no servers and expects the server-not-available dialog. ATradeApp's fields are static, so
 * the found addresses are reset before each test.
 */
package com.quarilia.mit_atrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;
import com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation;
import com.quarilia.mit_atrade.stub.server.MarketDataServer;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen against the stand-in servers on the ports res/values names. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

	/**
	 * Only installHost and await are used; AppStart's own test is not run here.
	 */
	private final AppStart host = new AppStart();

	@Before
	public void forgetServersFoundByEarlierTests() {
		// A leftover marketName would make step create BackService before this test's probe has
		// found a server.
		ATradeApp.appName = null;
		ATradeApp.marketName = null;
	}

	@Test
	public void probesRegistersAsksForAgreementAndGoesHomeWithTheInviteCode() throws Exception {
		MarketDataServer market = new MarketDataServer(18600).start();
		MisAdapterServer mis = new MisAdapterServer(18080);
		mis.start();
		try {
			host.installHost();
			AtyWelcome welcome = Robolectric.buildActivity(AtyWelcome.class).setup().get();
			// Waits for any dialog at all; with both servers answering, it is the agreement
			// dialog.
			host.await(() -> ShadowDialog.getLatestDialog() != null, 30000, "the agreement dialog");

			// These exact addresses show which server ports the probe settled on.
			assertEquals("http://127.0.0.1:18080", ATradeApp.appName);
			assertEquals("127.0.0.1:18600", ATradeApp.marketName);
			assertTrue(PreferenceUtils.hasKey(welcome, "SIGNATURE"));
			assertEquals("B", PreferenceUtils.getString(welcome, "AGREEFLAG"));
			assertFalse(ATradeApp.productMap.isEmpty());
			// The stored flag is B, and no home screen starts until the dialog is answered.
			assertNull(shadowOf(welcome).getNextStartedActivity());

			Dialog agreement = ShadowDialog.getLatestDialog();
			AppStart.findText(agreement.getWindow().getDecorView(), "同意").performClick();
			assertTrue(PreferenceUtils.getBoolean(welcome, "FIRSTAGREEFLAG"));
			((EditText) welcome.findViewById(R.id.et_input_auth_code)).setText("gnpt");
			assertEquals(NewAtyQuotation.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		} finally {
			mis.stop();
			market.close();
		}
	}

	@Test
	public void noServerAnsweringShowsServerNotAvailable() {
		host.installHost();
		AtyWelcome welcome = Robolectric.buildActivity(AtyWelcome.class).setup().get();
		// Nothing listens on the ports here, so the probe fails; the wait is only for its dialog
		// to appear.
		host.await(() -> ShadowDialog.getLatestDialog() != null, 30000, "the server dialog");

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is recognised by its text, compared with the string resource as the activity
		// resolves it.
		assertNotNull(AppStart.findText(dialog.getWindow().getDecorView(), welcome.getString(R.string.server_not_available)));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
