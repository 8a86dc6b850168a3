/*
 * Builds WidgetFlipImageView from an AttributeSet that gives a front src and a back flipDrawable.
 * Each click attaches an animation, which the test then steps by hand through getTransformation. A
 * listener records the start and end callbacks. Drawables are compared by identity, so the flip
 * back must restore the very same front object.
 */
package com.quarilia.mit_atrade.commons.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.quarilia.mit_atrade.E279.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A click flips the image to the back drawable half-way through the animation, and a second click back. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFlipImageViewTest {

	/**
	 * initialize gives the animation a size. The animation is then sampled at a start time, a
	 * quarter of its duration later and at its end, so the start and end callbacks both fire.
	 */
	private static void runAnimation(WidgetFlipImageView view) {
		Animation animation = view.getAnimation();
		animation.initialize(40, 40, 100, 100);
		Transformation t = new Transformation();
		animation.getTransformation(1000, t);
		animation.getTransformation(1000 + animation.getDuration() / 4, t);
		animation.getTransformation(1000 + animation.getDuration(), t);
	}

	@Test
	public void clickFlipsToTheBackDrawableAndBack() {
		// Drawables are given as resource references; flipDrawable is an attribute of the app's
		// own R.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.src, "@drawable/ic_arrow_up")
				.addAttribute(R.attr.flipDrawable, "@drawable/ic_arrow_down")
				.build();
		WidgetFlipImageView view = new WidgetFlipImageView(RuntimeEnvironment.getApplication(), attrs);
		final List<String> events = new ArrayList<>();
		view.setFlipListener(new WidgetFlipImageView.FlipListener() {
			public void onFlipStart() {
				events.add("start");
			}

			public void onFlipEnd() {
				events.add("end");
			}
		});
		Drawable front = view.getDrawable();
		assertNotNull(front);

		// One click starts one flip, and the listener sees start then end.
		view.performClick();
		runAnimation(view);
		Drawable back = view.getDrawable();
		assertNotSame(front, back);
		assertNotNull(back);
		assertEquals("[start, end]", events.toString());

		// The second click flips back to the same Drawable instance that was shown first.
		view.performClick();
		runAnimation(view);
		assertSame(front, view.getDrawable());
	}
}
