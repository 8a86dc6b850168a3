/*
 * Drives a PullToRefreshLayout with synthetic drags and records which listener callback each drag
 * triggers, checking the child's translationY after each step. The layout is laid out at 480×800
 * so that both its top and bottom edges exist. A 30-pixel pull triggers nothing, a 400-pixel
 * downward pull calls onRefresh, and a 500-pixel upward pull calls onLoadMore. Either finish call
 * puts the content back at zero offset.
 */
package com.quarilia.mit_atrade.market.activity.pullscrollview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Quote-list paging: pull down at the top → onRefresh, pull up at the bottom → onLoadMore, short pulls do nothing. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

	private PullToRefreshLayout layout;
	private View content;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		layout = new PullToRefreshLayout(RuntimeEnvironment.getApplication(), null);
		content = new View(RuntimeEnvironment.getApplication());
		layout.addView(content);
		layout.layout(0, 0, 480, 800);
		layout.setPullRefreshListener(new PullToRefreshLayout.PullRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) {
				calls.add("refresh");
			}

			public void onLoadMore(PullToRefreshLayout l) {
				calls.add("more");
			}
		});
	}

	/**
	 * Sends a DOWN, ten evenly spaced MOVEs and an UP, all at x=100. For example, pull(100, 500)
	 * moves in 40-pixel steps: 140, 180, … 500.
	 */
	private void pull(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullsCallTheListenerAndFinishRefreshPutsTheListBack() {
		// Called first so the test starts from the idle state whatever setUp left.
		layout.finishRefresh();
		pull(100, 130);
		assertEquals(0, calls.size());
		assertEquals(0f, content.getTranslationY(), 0f);

		pull(100, 500);
		assertEquals("[refresh]", calls.toString());
		assertEquals(true, content.getTranslationY() > 0);
		// a second pull while refreshing does not ask again
		pull(100, 500);
		// Still one call: the listener list has not grown past the first refresh.
		assertEquals(1, calls.size());
		layout.finishRefresh();
		assertEquals(0f, content.getTranslationY(), 0f);

		// A drag from 600 to 100 is a 500-pixel upward pull, the load-more direction, so the
		// content ends up shifted up.
		pull(600, 100);
		assertEquals("[refresh, more]", calls.toString());
		assertEquals(true, content.getTranslationY() < 0);
		layout.finishRefreshing();
		assertEquals(0f, content.getTranslationY(), 0f);
	}
}
