/*
 * Choosing the watchlist radio button in AtySet must store "2" under jqDefaultStartPage. A later
 * AtyWelcome must then open AtyOptional. Setting the auth code text is enough to start the next
 * screen; no button is clicked.
 */
package com.quarilia.mit_atrade.trapattern.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;

import com.quarilia.mit_atrade.AtyWelcome;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;
import com.quarilia.mit_atrade.market.activity.optional.AtyOptional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtySetTest {

	@Test
	public void choosingWatchlistMakesTheNextStartOpenIt() {
		AtySet set = Robolectric.buildActivity(AtySet.class).setup().get();
		((RadioButton) set.findViewById(R.id.rb_start_optional)).performClick();
		assertEquals("2", PreferenceUtils.getString(set, "jqDefaultStartPage"));

		// commit writes synchronously, so the value is already in place when AtyWelcome is created
		// on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit()
				.putInt("count", 1).commit();
		AtyWelcome welcome = Robolectric.buildActivity(AtyWelcome.class).create().get();
		((EditText) welcome.findViewById(R.id.et_input_auth_code)).setText("gnpt");
		assertEquals(AtyOptional.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
