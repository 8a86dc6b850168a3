/*
 * Exercises AtyWelcome without servers. The invite-code field is filled directly, and registration
 * replies are fed to the static handleRegisterMessage as a Message whose obj is the reply map.
 * With STATE 0 and firstAgreeFlag false, the reply opens the agreement dialog. Agreeing stores
 * FIRSTAGREEFLAG and opens NewAtyQuotation, while disagreeing finishes the activity without
 * starting anything.
 */
package com.quarilia.mit_atrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Message;
import android.widget.EditText;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;
import com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtyWelcomeTest {

	private static AtyWelcome welcome() {
		return Robolectric.buildActivity(AtyWelcome.class).create().get();
	}

	/**
	 * Throws NullPointerException when nothing was started, so tests that expect no start call
	 * getNextStartedActivity directly.
	 */
	private static String nextStarted(AtyWelcome welcome) {
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void wrongInviteCodeShowsToastAndStays() {
		AtyWelcome welcome = welcome();
		((EditText) welcome.findViewById(R.id.et_input_auth_code)).setText("abcd");

		// A wrong code shows this toast and neither starts an activity nor finishes the welcome
		// screen.
		assertEquals("邀请码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void agreementAskedByRegistrationIsStoredWhenAgreedAndGoesHome() {
		AtyWelcome first = welcome(); // the first launch takes the invite code
		((EditText) first.findViewById(R.id.et_input_auth_code)).setText("gnpt");
		// The right code takes the first welcome straight home, so the second welcome below is not
		// a first launch.
		assertEquals(NewAtyQuotation.class.getName(), nextStarted(first));
		AtyWelcome welcome = welcome();
		// Forced false so the reply's agreement branch is taken regardless of what is stored.
		welcome.firstAgreeFlag = false;
		Map reply = new HashMap();
		reply.put("STATE", "0");
		reply.put("AGREEFLAG", "A");
		// The AGREEFLAG value is A here and B in the next test; both open the dialog while
		// firstAgreeFlag is false.
		Message msg = Message.obtain(null, 11111, reply);

		AtyWelcome.handleRegisterMessage(welcome, msg);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// While the dialog is open nothing is started, so navigation waits for the answer.
		assertNull(shadowOf(welcome).getNextStartedActivity());

		AppStart.findText(dialog.getWindow().getDecorView(), "同意").performClick();
		assertTrue(PreferenceUtils.getBoolean(welcome, "FIRSTAGREEFLAG"));
		assertEquals(NewAtyQuotation.class.getName(), nextStarted(welcome));
	}

	@Test
	public void disagreeingLeaves() {
		AtyWelcome welcome = welcome();
		welcome.firstAgreeFlag = false;
		Map reply = new HashMap();
		reply.put("STATE", "0");
		reply.put("AGREEFLAG", "B");
		AtyWelcome.handleRegisterMessage(welcome, Message.obtain(null, 11111, reply));

		// The disagree button leaves the screen without storing consent.
		AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意").performClick();
		assertFalse(PreferenceUtils.getBoolean(welcome, "FIRSTAGREEFLAG"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.isFinishing());
	}
}
