package com.quarilia.mit_atrade.market.activity.listview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.quarilia.mit_atrade.ATradeApp;

/**
 * 可监听滚动状态的ScrollView
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    /** 滑动状态. */
    public enum ScrollState {

        /** 闲置. */
        IDLE,

        /** 触碰. */
        TOUCH_SCROLL,

        /** 甩动. */
        FLING
    }

    /** 滑动监听. */
    public interface ScrollStateListener {

        /**
         * 滑动状态改变.
         *
         * @param state
         *            滑动状态
         */
        void onStateChanged(final ScrollState state);
    }

    Handler handler;

    int lastScrollX = -9999999;
    int settleDelay = 50;
    ScrollState scrollState = ScrollState.IDLE;
    /**
     * This one runnable instance is both posted and removed, so removeCallbacks can find the
     * pending copy.
     */
    private Runnable settleRunnable = new FlingCheckRunnable(this);
    ScrollStateListener listener;

    private View linkedView;

    /*
     * 构造函数(通过代码新建的的SyncHorizontalScrollView).
     * @param context Context
     */
    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    /*
     * 构造函数(通过xml创建的的SyncHorizontalScrollView).
     * @param context Context
     * @param attrs AttributeSet
     */
    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * 构造函数(通过xml创建的的SyncHorizontalScrollView).
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置handler，用于投递检查滑动状态的任务
     *
     * @param handler
     *            Handler.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置关联的滑动同步的View.
     *
     * @param v
     *            View.
     */
    public final void setLinkedView(View v) {
        this.linkedView = v;
    }

    /**
     * 设置滑动状态监听.
     *
     * @param listener
     *            ScrollStateListener.
     */
    public final void setListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    /*
     * 重写父类的onScrollChanged方法，通知相关的view做相应的滑动.
     * @param left 左侧距离
     * @param top 上侧距离
     * @param oldLeft 原左侧距离
     * @param oldTop 原上距离
     */
    @Override
    protected void onScrollChanged(final int left, final int top, final int oldLeft, final int oldTop) {
        // The super call runs first so the view's own scroll handling finishes before the linked
        // view is moved.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // The linked view is optional. When it is set, it gets the same horizontal and vertical
        // offsets so both views stay aligned column for column.
        if (linkedView != null) {
            linkedView.scrollTo(left, top);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The global cache flag is switched off when the finger goes down and back on at
            // ACTION_UP or ACTION_CANCEL. Other actions leave it as they are.
            ATradeApp.cacheEnabled = false;
            break;
        case MotionEvent.ACTION_MOVE:
            scrollState = ScrollState.TOUCH_SCROLL;
            // The listener and handler are used here without a null check, so setListener and
            // setHandler must be called before the first touch move.
            listener.onStateChanged(scrollState);
            // Each drag event cancels any pending settle check, so the check only runs after the
            // finger lifts and never mid-drag.
            handler.removeCallbacks(settleRunnable);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            ATradeApp.cacheEnabled = true;
            // Lifting the finger queues the settle check on the supplied handler instead of
            // running it inline, so it runs after this event has been handled.
            handler.post(settleRunnable);
            break;
        default:
            break;
        }
        // Every event still reaches the base class, so normal scrolling and flinging keep working
        // and its return value is passed through.
        return super.onTouchEvent(ev);
    }

}
