/*
 * Shared base for quote-list fragments: it opens a row's detail screen, toggles column sort arrows
 * and asks the bound service for sorted data. It also builds page data on background threads and
 * polls update times on a timer. Background work posts Messages to uiHandler, which a subclass
 * must set before any of it runs, and the subclass handles those messages in handleUiMessage.
 * quoteData, refreshTimer and executor are static, so every instance shares one quote list, one
 * timer and one worker thread.
 */
package com.quarilia.mit_atrade.market;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.activity.SessionFragment;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.HeaderListener;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.RowListener;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.RowSelection;
import com.quarilia.mit_atrade.market.activity.AtyTimesharingKLine;
import com.quarilia.mit_atrade.market.activity.pullscrollview.DrawableCenterTextView;
import com.quarilia.mit_atrade.trapattern.common.activity.AtySet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MarketBaseActivity extends SessionFragment implements
		View.OnClickListener, RowListener, HeaderListener {
	protected static final String TAG = Logger.tagOf(MarketBaseActivity.class); 
	/**
	 * 刷新同步数据的间隔频率为500毫秒
	 * */
	protected final static int TIME_REFRESH_INTERNAL = 500;

	/**
	 * 行情刷新任务,刷新频率为500ms
	 */
	protected static Timer refreshTimer;
	protected TimerTask refreshTask;
	protected Intent launchIntent;
	/**
	 * 当前页码
	 */
	protected int pageNumber = 1;
	protected RowSelection priceState;
	
	public boolean dataLoaded;

	/** 选中列的排序标识 */
	public boolean sortDescending = false;
	public DrawableCenterTextView selectedSortView;
	/** 行情列表数据 */
	protected static MarketList quoteData;
	/** 是否刷新行情列表 */
	public boolean quoteRefreshing;
	protected boolean loading;

	/**
	 * 服务通信接口
	 */
	protected BackServiceBinder marketService;
	/**
	 * Block code appended to sort requests; subclasses also use it as a klineMap key. Defaults to
	 * "*".
	 */
	protected String blockCode = "*";
	protected IntentFilter intentFilter;
	protected LocalBroadcastManager broadcastManager;
	/**
	 * 监听服务连接与断开
	 */
	protected ServiceConnection serviceConnection = new MarketServiceConnection(
			this);
	
	public int sortColumn = 0; 
	protected ProgressBar progressBar;
	
	Object currentTag; // 当前点击tag签值
	int scrollOffset; // 排序请求起始记录号

	/**
	 * 行情主页UI Handler
	 */
	protected Handler uiHandler;

	/**
	 * Single worker thread shared by all instances, so queued update checks run one at a time in
	 * submission order.
	 */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	protected abstract void handleUiMessage(Message message);


	protected abstract MarketList createMarketModel(List products);

	@Override
	public final void onRowClick(int index) {
		if (quoteData != null) {
			final EntyMarket market = (EntyMarket) quoteData.getMarkets().get(index);
			Intent intent = new Intent(getActivity(), AtyTimesharingKLine.class);
			ATradeApp.tradeConfig.setMarketType(0);
			ATradeApp.tradeConfig.setPosition(index);
			ATradeApp.tradeConfig.setTradeMode(0);
			ATradeApp.tradeConfig.setWareIds(quoteData.getWareIds());
			ATradeApp.tradeConfig.setWareNames(quoteData.getWareNames());
			intent.putExtra("ListArray", market);
			startActivity(intent);
		}
	}

	/**
	 * 检查更新
	 */
	protected final void checkUpdate() {
		// The reply arrives later on uiHandler as what 11003.
		loading = false;
		executor.execute(new UpdateCheckTask(this));
	}

	/**
	 * 启动行情刷新定时器
	 */
	protected final void startRefreshTimer() {
		// refreshTimer is static, so the previous timer, possibly started by another instance, is
		// cancelled before it is replaced; otherwise ticks would multiply.
		if (refreshTimer != null) refreshTimer.cancel();
		refreshTimer = new Timer();
		refreshTask = new SyncTimerTask(this);
		refreshTimer.schedule(refreshTask, TIME_REFRESH_INTERNAL,
				TIME_REFRESH_INTERNAL);
	}

	/**
	 * Runs off the UI thread: builds one page for pageIndex and posts it as what 11001. A non-null
	 * codeList is a klineMap key; null pages through ATradeApp.pendingList instead.
	 */
	protected final class MarketListLoader implements Runnable {
		private String codeList;
		private int pageIndex;

		public MarketListLoader(String codeList, int pageIndex) {
			this.codeList = codeList;
			this.pageIndex = pageIndex;
		}

		public final void run() {
			Message message = uiHandler.obtainMessage(11001);

			HashMap mapRequest = new HashMap();
			Map mapPar = new HashMap();

			MarketDataQuery dataQuery = new MarketDataQuery();
			// Poll every 200 ms until the quote cache has data; an interrupt is only logged and
			// the wait continues.
			while (ATradeApp.quoteCache.size() == 0) {
				try {
					Thread.currentThread();
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//获取并发送报价列表
			mapPar.put("SUBMARKET", getResources().getString(R.string.quotation_sub_market));
			// Any failure, including one thrown by buildPageData before its own try, leaves
			// mapRequest as the empty map, so the handler still gets a message.
			try {
				if (codeList != null) {
					mapRequest =  (HashMap)dataQuery.buildPageData(
							codeList, pageIndex);
				}else {
					mapRequest = (HashMap) dataQuery.buildPageDataFromList(
							ATradeApp.pendingList, pageIndex);
				}
			} catch (Exception e) {
				Logger.logError(TAG,"请求行情列表数据出错："+e.getMessage());
				e.printStackTrace();
			}
			
			message.obj = mapRequest;
			message.sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		// Every clicked view other than ibtnSet is cast to DrawableCenterTextView and treated as a
		// sort header.
		switch (v.getId()) {
		case R.id.ibtnSet:
			Intent intent = new Intent();
			intent.setClass(getActivity(), AtySet.class);
			startActivity(intent);
			break;
		default:
			final DrawableCenterTextView sort = (DrawableCenterTextView) v;
			// 恢复之前操作列状态
			if (selectedSortView != null) {
				selectedSortView.setCompoundDrawables(null, null, null, null);
				if (!selectedSortView.equals(sort)) {
					sortDescending = false;
				}
			}
			Drawable image;
			if (sortDescending) {
				sortDescending = false;
				image = getResources().getDrawable(R.drawable.ic_arrow_down);
			} else {
				sortDescending = true;
				image = getResources().getDrawable(R.drawable.ic_arrow_up);
			}
			image.setBounds(0, 0, image.getIntrinsicWidth(),
					image.getIntrinsicHeight());
			sort.setCompoundDrawables(null, null, image, null);
			selectedSortView = sort;
			// SubscribeTask reads the sortDescending value just set.
			new Thread(new SubscribeTask(this, v)).start();
			break;
		}
	}
	
}
