package com.quarilia.mit_atrade.market.activity.pullscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载的容器。第一个子View为内容（可垂直滚动的View）：内容已在顶部时下拉 → onRefresh，
 * 已在底部时上拉 → onLoadMore；拉过触发距离后内容停在该位置，直到 finishRefresh()。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface PullRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;

	private int state = IDLE;
	private PullRefreshListener listener;
	private float downY;
	private float lastY;
	// 内容的位移：下拉为正，上拉为负
	private float pullDistance;
	private boolean pullDown;
	private final float triggerDistance;
	private final int touchSlop;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp of content movement. Because the drag runs at half speed, density 2 means 120 px,
		// reached after 240 px of finger travel.
		triggerDistance = 60 * getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshListener(PullRefreshListener listener) {
		setPullRefreshListener(listener);
	}

	/**
	 * 结束刷新或加载，内容回到原位；空闲时调用无影响
	 */
	public void finishRefresh() {
		state = IDLE;
		moveContent(0);
	}

	public void finishRefreshing() {
		finishRefresh();
	}

	private void moveContent(float distance) {
		pullDistance = distance;
		if (getChildCount() > 0) {
			getChildAt(0).setTranslationY(distance);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// dy below is measured from this down point, not from lastY.
			downY = ev.getY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == IDLE && getChildCount() > 0) {
				float dy = ev.getY() - downY;
				View content = getChildAt(0);
				if (Math.abs(dy) > touchSlop
						&& !content.canScrollVertically(dy > 0 ? -1 : 1)) {
					// 开始拉动：子View收到取消，不再当作点击或滚动
					state = PULLING;
					pullDown = dy > 0;
					lastY = ev.getY();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Sent through super so only the children see the cancel; this method's own
					// state logic is not run for it.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
			} else if (state == PULLING) {
				// 拉动有阻力：位移为手指移动的一半，且不越过起点
				float distance = pullDistance + (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				moveContent(pullDown ? Math.max(0, distance) : Math.min(0, distance));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel counts as a release, so an interrupted pull can still trigger.
		case MotionEvent.ACTION_CANCEL:
			if (state == PULLING) {
				if (Math.abs(pullDistance) >= triggerDistance) {
					state = REFRESHING;
					// While REFRESHING no new pull can start, and touches pass straight to the
					// children until finishRefresh.
					moveContent(pullDown ? triggerDistance : -triggerDistance);
					// Without a listener the content stays offset until finishRefresh is called.
					if (listener != null) {
						if (pullDown) {
							listener.onRefresh(this);
						} else {
							listener.onLoadMore(this);
						}
					}
				} else {
					finishRefresh();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
