/*
 * Stand-in for the vendored third-party pull-to-refresh library (com.quarilia.mit_atrade.third.pulltorefresh).
 * Own code with only the members the app calls.
 */
package com.quarilia.mit_atrade.third.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** Pull listener: pull down at the top, pull up at the bottom. */
    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2 listener;
    private final float triggerDistance;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private float pullDistance;
    private boolean pullDown;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A fixed 60dp threshold. The library triggers instead on the height of its header or
        // footer.
        triggerDistance = 60 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2 listener) {
        this.listener = listener;
    }

    /** Refresh complete: the list goes back to its place. */
    public final void onRefreshComplete() {
        refreshing = false;
        move(0);
    }

    /**
     * This only moves the list. Unlike the library, no loading header or footer is shown.
     */
    private void move(float distance) {
        pullDistance = distance;
        refreshableView.setTranslationY(distance);
    }

    private boolean allows(boolean down) {
        return mode == Mode.BOTH || mode == (down ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulling) {
                float distance = pullDistance + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                move(pullDown ? Math.max(0, distance) : Math.min(0, distance));
                return true;
            }
            float dy = ev.getY() - downY;
            if (!refreshing && Math.abs(dy) > touchSlop && allows(dy > 0)
                    && !refreshableView.canScrollVertically(dy > 0 ? -1 : 1)) {
                pulling = true;
                pullDown = dy > 0;
                lastY = ev.getY();
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                if (Math.abs(pullDistance) >= triggerDistance) {
                    refreshing = true;
                    move(pullDown ? triggerDistance : -triggerDistance);
                    if (listener != null) {
                        if (pullDown) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    move(0);
                }
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
