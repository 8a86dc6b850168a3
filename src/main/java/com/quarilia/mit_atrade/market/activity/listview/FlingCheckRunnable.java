/*
 * Checks on each run whether a SyncHorizontalScrollView has stopped moving horizontally. An
 * unchanged offset sets IDLE and stops checking; a changed offset sets FLING, saves the offset and
 * runs again after settleDelay. The listener hears each state it sets.
 */
package com.quarilia.mit_atrade.market.activity.listview;

import android.util.Log;

final class FlingCheckRunnable implements Runnable {
	final SyncHorizontalScrollView scrollView;
	
	FlingCheckRunnable(SyncHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
    public final void run() {
        // Comparing against the offset saved on the previous pass shows whether the view moved
        // during the last settleDelay interval.
        if (scrollView.getScrollX() == scrollView.lastScrollX) {
        	//判断是否滑动停止 
        	Log.d("", "停止滚动");
            scrollView.scrollState = SyncHorizontalScrollView.ScrollState.IDLE;
    		if(scrollView.listener != null) {
    			scrollView.listener.onStateChanged(scrollView.scrollState);	
    		}
            scrollView.handler.removeCallbacks(this);
            
        } else {
        	//判断是Fling状态 
        	Log.d("", "Fling。。。。。");
        	scrollView.scrollState = SyncHorizontalScrollView.ScrollState.FLING;
    		if(scrollView.listener != null) {
    			scrollView.listener.onStateChanged(scrollView.scrollState);
    		}
            scrollView.lastScrollX = scrollView.getScrollX();
            scrollView.handler.postDelayed(this, scrollView.settleDelay);
        }
    }
}
