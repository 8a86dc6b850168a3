package com.quarilia.mit_atrade.commons.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Period tabs of the K-line screen: a tap selects the period and tells which edge it is on; the selected tab is disabled. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSlidingTabTest {

	@Test
	public void tapSelectsTheTabAndReportsTheEdge() {
		WidgetSlidingTab tab = new WidgetSlidingTab(RuntimeEnvironment.getApplication());
		final List<String> calls = new ArrayList<>();
		tab.setTabSelectedListener(new WidgetSlidingTab.TabSelectedListener() {
			public void onTabSelected(int pos) {
				calls.add("tab" + pos);
			}
		});
		tab.setTabEdgeListener(new WidgetSlidingTab.TabEdgeListener() {
			public void onLastTab() {
				calls.add("last");
			}

			public void onFirstTab() {
				calls.add("first");
			}

			public void onMiddleTab() {
				calls.add("middle");
			}
		});
		tab.setLabels(new String[] { "分时", "1分", "日K" });
		ViewGroup tabs = (ViewGroup) tab.getChildAt(0);

		tabs.getChildAt(2).performClick();
		assertEquals("[tab2, last]", calls.toString());
		assertFalse(tabs.getChildAt(2).isEnabled());
		assertFalse(tab.selectNextTab());

		assertTrue(tab.selectPreviousTab());
		assertEquals("[tab2, last, middle, tab1]", calls.toString());
		assertTrue(tabs.getChildAt(2).isEnabled());
		assertFalse(tabs.getChildAt(1).isEnabled());
	}
}
