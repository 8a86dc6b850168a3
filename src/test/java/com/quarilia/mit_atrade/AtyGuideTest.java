/*
 * Covers both ways out of the guide screen. A new user has to page to the last guide image, where
 * the enter button appears, and click it. A returning user, recognised by a stored mBrand
 * preference, is sent on during create. Either way AtyWelcome is started and the guide finishes.
 */
package com.quarilia.mit_atrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtyGuideTest {

	@Test
	public void enterOnLastGuidePageOpensWelcome() {
		AtyGuide guide = Robolectric.buildActivity(AtyGuide.class).setup().get();
		View enter = guide.findViewById(R.id.enter_system);
		assertEquals(View.GONE, enter.getVisibility());

		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(AtyGuide.guideImages.length - 1);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();

		assertEquals(AtyWelcome.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void returningUserSkipsGuide() {
		// A stored mBrand value marks the user as returning, so only create is run and no click is
		// needed.
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "mBrand", "robolectric");
		AtyGuide guide = Robolectric.buildActivity(AtyGuide.class).create().get();

		assertEquals(AtyWelcome.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
