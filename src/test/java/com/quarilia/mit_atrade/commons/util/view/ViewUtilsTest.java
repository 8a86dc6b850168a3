/*
 * Checks ViewUtils on real Android views under Robolectric: switching the enabled state of every
 * view in a list, and deciding whether an EditText holds a usable number.
 */
package com.quarilia.mit_atrade.commons.util.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

	@Test
	public void disablesAndEnablesEveryView() {
		View a = new View(RuntimeEnvironment.getApplication());
		View b = new View(RuntimeEnvironment.getApplication());
		List views = Arrays.asList(a, b);
		ViewUtils.disableViews(views);
		assertFalse(a.isEnabled() || b.isEnabled());
		ViewUtils.enableViews(views);
		assertTrue(a.isEnabled() && b.isEnabled());
	}

	@Test
	public void inputMustBeANonZeroNumber() {
		EditText input = new EditText(RuntimeEnvironment.getApplication());
		input.setText(" 12.5 ");
		// Surrounding spaces are ignored, so " 12.5 " counts as valid.
		assertTrue(ViewUtils.isInputValid(input));
		// Empty, blank, zero, mixed text and the -- placeholder are all rejected; the input is the
		// assertion message, so a failure names the text that failed.
		for (String bad : new String[] { "", "  ", "0", "12a", "--" }) {
			input.setText(bad);
			assertFalse(bad, ViewUtils.isInputValid(input));
		}
	}
}
