/*
 * Exercises WigPriceListView mostly without a window. The view is laid out at 480x800 and fed
 * SpotMarketList models of generated wares. MotionEvents are passed straight to onTouch. Header
 * taps are gathered through the HeaderListener, and scrolling is read from the firstVisibleRow and
 * refreshOffset fields. drawContent is called on a bitmap canvas to run the drawing path. Only the
 * last test attaches the view to an activity, to watch renderThread start and stop.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.SpotMarketList;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote grid as AtyQuotation/TZP/OTC drive it: a header tap reports the column and the arrow
 * (same column again flips it), a vertical drag on a screen with no pull listener keeps scrolling,
 * a new, shorter page after scrolling draws and scrolls from its first row, the top "loading" strip
 * follows the finger, and the render thread lives only while the view is in a window.
 */
@RunWith(RobolectricTestRunner.class)
public class WigPriceListViewTest {

	private WigPriceListView view;
	/**
	 * Each header tap appends the RowSelection the view reported, in order.
	 */
	private final List<PriceListView.RowSelection> clicks = new ArrayList<>();

	/**
	 * Ware i gets id Wi, name warei and price 100+i, against a fixed SETPRICE of 100.
	 */
	private static SpotMarketList model(int rows) {
		List<Map<String, String>> wares = new ArrayList<>();
		for (int i = 0; i < rows; i++) {
			Map<String, String> m = new HashMap<>();
			m.put("WAREID", "W" + i);
			m.put("WARENAME", "ware" + i);
			m.put("NEWPRICE", String.valueOf(100 + i));
			m.put("SETPRICE", "100");
			wares.add(m);
		}
		return new SpotMarketList(wares);
	}

	/**
	 * Events go to onTouch directly. Each one is recycled after use, because MotionEvent.obtain
	 * draws from a shared pool.
	 */
	private void touch(int action, float x, float y, long downTime, long eventTime) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.onTouch(view, event);
		event.recycle();
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(MotionEvent.ACTION_UP, x, y, t, t + 20);
	}

	/**
	 * The drag is split into five equal moves 20 ms apart, then an up at the target 120 ms after
	 * the down.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 200, fromY, t, t);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 5, t, t + 20 * i);
		}
		touch(MotionEvent.ACTION_UP, 200, toY, t, t + 120);
	}

	@Before
	public void setUp() {
		// layout gives the view its size without attaching it to a window; the AttributeSet is
		// null.
		view = new WigPriceListView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 480, 800);
		view.setHeaderListener(new PriceListView.HeaderListener() {
			public void onHeaderClick(PriceListView.RowSelection arrow) {
				clicks.add(arrow);
			}
		});
	}

	@Test
	public void headerTapReportsColumnAndFlipsTheArrowOnTheSameColumn() {
		view.setData(model(3), new PriceListView.RowSelection(0, true));
		// Taps land in the middle of the header band. column2 is 5 pixels past the fixed left part
		// plus the width in columnWidths[1].
		float y = view.getHeaderArea() / 2f;
		float column2 = view.getLeftOffset() + view.columnWidths[1] + 5;

		// Indices count the fixed name column as 0, so this tap reports column 2. A column not yet
		// sorted starts with the arrow down.
		tap(column2, y);
		assertEquals(1, clicks.size());
		assertEquals(2, clicks.get(0).getRowIndex());
		assertTrue(clicks.get(0).isArrowDown());

		// Passing the reported selection back makes column 2 the current sort, so a second tap on
		// it flips the arrow up.
		view.setData(view.data, clicks.get(0));
		tap(column2, y);
		assertEquals(2, clicks.get(1).getRowIndex());
		assertEquals(false, clicks.get(1).isArrowDown());

		// Five pixels past the left offset is column 1; changing column resets the arrow to down.
		tap(view.getLeftOffset() + 5, y);
		assertEquals(1, clicks.get(2).getRowIndex());
		assertTrue(clicks.get(2).isArrowDown());

		// the fixed name column does not sort
		tap(5, y);
		assertEquals(3, clicks.size());
	}

	@Test
	public void dragWithoutPullListenerKeepsScrollingAndANewPageStartsAtTheTop() {
		// 300 rows give the list room to scroll, so dragging up moves firstVisibleRow past 0.
		SpotMarketList page = model(300);
		view.setData(page, new PriceListView.RowSelection(0, true));
		drag(700, 300);
		int first = view.firstVisibleRow;
		assertTrue("scrolled", first > 0);
		// No pull listener is set, and a drag the other way must still scroll.
		drag(300, 700);
		assertTrue("still scrolls after the first drag", view.firstVisibleRow < first);

		// A pushed record for the top visible ware, priced below SETPRICE, is merged into the
		// page. The page is then set with a new sort and drawn, which runs the drawing path over
		// the updated data.
		Map<String, String> push = new HashMap<>();
		push.put("WAREID", "W" + view.firstVisibleRow);
		push.put("NEWPRICE", "90");
		push.put("SETPRICE", "100");
		DataRecord record = new DataRecord();
		record.setData(push);
		page.updateMarkets(new ArrayList<>(Arrays.asList(record)));
		view.setData(page, new PriceListView.RowSelection(1, false));
		view.drawContent(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// A 3-row model resets firstVisibleRow to 0, and it stays 0 through drags both ways and a
		// draw.
		view.setData(model(3), new PriceListView.RowSelection(0, true));
		assertEquals(0, view.firstVisibleRow);
		drag(300, 700);
		drag(700, 300);
		view.drawContent(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(0, view.firstVisibleRow);
	}

	@Test
	public void topRefreshStripShrunkToNothingOpensAgainWhenPulledDown() {
		view.setData(model(300), new PriceListView.RowSelection(0, true));
		// refreshListener is set directly and allows a top pull only.
		view.refreshListener = new PriceListView.RefreshListener() {
			public boolean canRefreshBottom() {
				return false;
			}

			public boolean canRefreshTop() {
				return true;
			}
		};
		// Worked path: a pull of 100 leaves the strip at 50, a push of 50 closes it to 0, and a
		// new pull of 30 opens it to 30.
		view.scrollContent(0, -100); // pulled down at the top: the strip opens
		assertEquals(50, view.refreshOffset);
		view.scrollContent(0, 50); // pushed back up: the strip shrinks to nothing
		assertEquals(0, view.refreshOffset);
		view.scrollContent(0, -30); // pulled down again
		assertEquals(30, view.refreshOffset);
		// The rows do not scroll while the strip takes the pull.
		assertEquals(0, view.firstVisibleRow);
	}

	@Test
	public void renderThreadEndsWhenTheViewLeavesItsWindowAndRestartsWhenItComesBack() throws Exception {
		// setupActivity yields an activity with a window, so adding the view attaches it and
		// starts renderThread.
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		root.addView(view);
		Thread first = view.renderThread;
		assertTrue(first.isAlive());

		// Removing the view detaches it, and join waits up to two seconds for the thread to end.
		root.removeView(view);
		first.join(2000);
		assertFalse(first.isAlive());

		// Adding the view again starts a new live thread. setData runs while it is attached, and
		// the view is removed at the end so no render thread is left running.
		root.addView(view);
		assertTrue(view.renderThread.isAlive());
		view.setData(model(3), new PriceListView.RowSelection(0, true));
		root.removeView(view);
	}
}
