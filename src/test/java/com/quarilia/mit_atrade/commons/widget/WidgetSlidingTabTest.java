/*
 * Tests two tab widgets under Robolectric. WidgetSlidingTab is driven by clicks and by
 * selectNextTab and selectPreviousTab, with its listeners logging selections and edge events into
 * one list. WidgetPagerSlidingTabStrip is bound to ViewPagers whose stub adapter gives only a page
 * count and titles. The strip is then rebound to pagers of other sizes.
 */
package com.quarilia.mit_atrade.commons.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Period tabs of the K-line screen: a tap selects the period and tells which edge it is on; the selected tab is disabled.
 * Board tabs over a pager (DuoAtyQuotation): titles are visible without a colour set, and the strip takes a pager with
 * no pages or with fewer pages than the tab selected before.
 */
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
		// The widget's first child is the row that holds one view per label, in label order.
		ViewGroup tabs = (ViewGroup) tab.getChildAt(0);

		// Clicking the last tab reports its index and then the edge. The chosen tab is disabled,
		// and there is no next tab to move to.
		tabs.getChildAt(2).performClick();
		assertEquals("[tab2, last]", calls.toString());
		assertFalse(tabs.getChildAt(2).isEnabled());
		assertFalse(tab.selectNextTab());

		// Moving back from index 2 reports middle before tab1, the reverse of the click order. The
		// old tab is enabled again and the new one is disabled.
		assertTrue(tab.selectPreviousTab());
		assertEquals("[tab2, last, middle, tab1]", calls.toString());
		assertTrue(tabs.getChildAt(2).isEnabled());
		assertFalse(tabs.getChildAt(1).isEnabled());
	}

	/**
	 * instantiateItem returns a plain Integer, which no view equals, so no page content is shown;
	 * the tests use only the count and the titles.
	 */
	private static ViewPager pager(final int pages) {
		ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				return Integer.valueOf(position);
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			public CharSequence getPageTitle(int position) {
				return "board" + position;
			}
		});
		return pager;
	}

	@Test
	public void boardTabTitlesAreVisibleWithoutATextColourSet() {
		WidgetPagerSlidingTabStrip strip = new WidgetPagerSlidingTabStrip(RuntimeEnvironment.getApplication());
		strip.setViewPager(pager(2));
		// The strip's first child holds one TextView per page, titled from getPageTitle.
		TextView tab = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
		assertEquals("board0", tab.getText().toString());
		// Full alpha means the default title colour is opaque when no text colour has been set.
		assertEquals(255, Color.alpha(tab.getCurrentTextColor()));
	}

	@Test
	public void boardTabsTakeAPagerWithNoPagesOrFewerPagesThanTheSelectedTab() {
		WidgetPagerSlidingTabStrip strip = new WidgetPagerSlidingTabStrip(RuntimeEnvironment.getApplication());
		// A pager with no pages leaves the tab row empty without throwing.
		strip.setViewPager(pager(0));
		// The same row object is kept across rebinds, so the counts below are read from this
		// reference.
		ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		assertEquals(0, tabs.getChildCount());

		// Page 2 of three is selected before the one-page pager is bound; the strip must still
		// rebuild to a single tab even though the earlier selection was index 2.
		ViewPager three = pager(3);
		strip.setViewPager(three);
		three.setCurrentItem(2);
		strip.setViewPager(pager(1));
		assertEquals(1, tabs.getChildCount());
		assertEquals("board0", ((TextView) tabs.getChildAt(0)).getText().toString());
	}
}
