/*
 * Robolectric tests of two quote-list widgets, each built on a throwaway Activity used only as a
 * Context. The first builds one RightPriceAdapter row from a single EntyMarket and checks its
 * order-quantity text and background colour. The second sends touches to a
 * SyncHorizontalScrollView and checks the static ATradeApp.cacheEnabled flag: it goes off on
 * touch-down and comes back on when the gesture is cancelled.
 */
package com.quarilia.mit_atrade.market.activity.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuoteRowsTest {

	/** The JQ row shows the order quantity HODENUM and flashes that same field. */
	@Test
	public void jqOrderQuantityCellFlashesOnItsOwnKey() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EntyMarket market = new EntyMarket();
		Map data = new HashMap();
		data.put("HODENUM", "321");
		data.put("SETPRICE", "100");
		market.setData(data);
		// The change flag on HODENUM is what getView reads to choose that cell's background;
		// STATE_FLAT is expected to give the volume flash colour.
		market.getChangeFlags().put("HODENUM", CommonUtils.STATE_FLAT);
		List rows = new ArrayList();
		rows.add(market);
		RightPriceAdapter adapter = new RightPriceAdapter(activity, rows);
		// A FrameLayout parent lets the row inflate with real layout params, as it would inside a
		// list; position 0 is the only row.
		TextView cell = (TextView) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.tv_now_num);
		// The check is startsWith, so the cell may add text after the number.
		assertTrue(cell.getText().toString().startsWith("321"));
		assertEquals(CommonUtils.volumeFlashBackground, ((ColorDrawable) cell.getBackground()).getColor());
	}

	/** A drag taken over by the pull-to-refresh parent ends in CANCEL: pushed quotes must be drawn again. */
	@Test
	public void cancelledTouchTurnsRedrawingBackOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SyncHorizontalScrollView view = new SyncHorizontalScrollView(activity);
		view.setHandler(new Handler(Looper.getMainLooper()));
		// Both events share one down time, so the CANCEL belongs to the same gesture as the DOWN.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The flag is a static on ATradeApp, so it is the whole process's state, not the view's,
		// and it carries over between tests.
		assertEquals(false, ATradeApp.cacheEnabled);
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertTrue(ATradeApp.cacheEnabled);
	}
}
