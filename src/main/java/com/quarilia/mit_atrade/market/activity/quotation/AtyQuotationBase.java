/*
 * Provides the shared machinery of the quotation list screens. initData sets up the broadcast
 * filter, service intent and header views, then hands off to the subclass's buildMenuItems.
 * refreshData either queues a page request and the stale-quote timer or, when a sort column is
 * active, starts a sort subscription. Background work runs on one static single-thread executor or
 * on plain threads and reports back through the Handler built in initView. The model, the refresh
 * timer and the executor are static and shared by every screen derived from this class, while
 * header clicks toggle the sort arrow and row clicks set up the chart screen before opening it.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AtyBaseMenu;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.toast.ToastUtils;
import com.quarilia.mit_atrade.commons.widget.dialog.alert.AlertDialogBuilder;
import com.quarilia.mit_atrade.commons.widget.menu.MenuLayout;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.market.MarketDataQuery;
import com.quarilia.mit_atrade.market.activity.AtyTimesharingKLine;
import com.quarilia.mit_atrade.market.activity.pullscrollview.DrawableCenterTextView;
import com.quarilia.mit_atrade.trapattern.common.ExitHelper;
import com.quarilia.mit_atrade.trapattern.common.activity.AtySet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AtyQuotationBase extends AtyBaseMenu implements View.OnClickListener,
        PriceListView.RowListener, PriceListView.HeaderListener {
    protected static final String TAG = Logger.tagOf(AtyQuotationBase.class);
    /**
     * One thread serves all instances, so UpdateMarketTask and QuotationListTask run strictly in
     * the order they are queued, and a task that blocks holds up every later one.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    Object lock;
    protected LocalBroadcastManager broadcastManager;
    protected IntentFilter intentFilter;
    protected Intent serviceIntent;
    protected BackServiceBinder socketService;
    protected ServiceConnection serviceConnection = new QuoteServiceConnection(this);
    protected Handler handler;
    /**
     * Holds the sort column and direction handed to the price list; initView starts it at column 0
     * with the flag set to true.
     */
    protected PriceListView.RowSelection priceState;
    protected TimerTask refreshTask;
    /**
     * Because this field is static, the timer started by one quotation screen is the one that any
     * screen's onStop cancels.
     */
    protected static Timer refreshTimer;
    public boolean ready, sortDesc;
    /**
     * The model is static and shared by every quotation screen. It stays null until the first
     * successful list reply, and the row, header and push handlers all read it.
     */
    protected static MarketList currentModel;

    protected int startIndex = 0;  //行情分页的开始索引
    /**
     * This 1-based page number is shown in the page indicator and passed to QuotationListTask.
     */
    protected int pageIndex = 1; // 分页的各已开页标记, 默认为1
    protected int requestOffset=0; // 行情接口请求起始记录号
    public boolean sortUp = false; // 是否显示升序排列图标
    public DrawableCenterTextView selectedView; // 当前点击的View
    protected boolean isLoading; // 是否正在请求数据

    protected ImageButton backButton; // 后退按钮
    protected TextView titleView; // 标题
    protected TextView subtitleView; // 副标题
    protected ImageButton setButton; // 设置
    protected ProgressBar progressBar; // 进度条
    protected TextView  pageIndicatorView; // 分页指示器


    @Override
    public void onClick(View clickView){
        switch (clickView.getId()) {
            case R.id.ibtnSet: // 设置按钮
                openActivity(AtySet.class, false);
                break;
            default:
                // Every click other than the settings button is treated as coming from a sort
                // header, so any other view wired to this listener must be a
                // DrawableCenterTextView.
                DrawableCenterTextView clickedHeader = (DrawableCenterTextView) clickView;
                // Clears the arrow on the previous header; switching to a different header resets
                // sortUp, so its first tap always starts ascending.
                if ( selectedView != null ) {
                    selectedView.setCompoundDrawables(null, null, null, null);
                    if ( !selectedView.equals( clickedHeader ) ) {
                        sortUp = false;
                    }
                }
                Drawable localDrawable;
                // Toggles the direction. Tapping header A gives an up arrow with sortUp true,
                // tapping A again gives a down arrow with sortUp false, and tapping B next gives
                // an up arrow again.
                if ( sortUp ) {
                    sortUp = false;
                    localDrawable = getResources().getDrawable(R.drawable.ic_arrow_down);
                }
                else {
                    sortUp = true;
                    localDrawable = getResources().getDrawable(R.drawable.ic_arrow_up);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first; otherwise the arrow would not appear.
                localDrawable.setBounds( 0, 0, localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight());
                clickedHeader.setCompoundDrawables(null, null, localDrawable, null);
                this.selectedView = clickedHeader;

                if ((pageIndicatorView != null) && (ATradeApp.pendingList.size() > 0)) {
                    pageIndex = 1;
                    // The page count is a ceiling division: 23 pending wares with pageSize 10 give
                    // (23 + 9) / 10 = 3, shown as 1/3.
                    pageIndicatorView.setText(pageIndex + "/" + ((ATradeApp.pendingList.size() + ATradeApp.pageSize - 1) / ATradeApp.pageSize));
                }
                requestOffset = 0;
                // A sort change restarts from record 0, and the subscription runs on its own
                // thread rather than the shared executor.
                new Thread(new OrderSubscribeRunnable(AtyQuotationBase.this, clickView)).start();
                break;
        }
    }

    @Override
    protected final void initView(){
        if ( priceState == null ) {
            priceState = new PriceListView.RowSelection(0, true);
        }
        // 通知类消息Handler
        handler = new QuotationHandler(this);
    }

    /**
     * The filter, service intent and header views are prepared before buildMenuItems, which runs
     * last so the subclass can use titleView and create the receiver that onStart registers for
     * this filter.
     */
    @Override
    protected final void initData(){
        broadcastManager = LocalBroadcastManager.getInstance(this);
        serviceIntent = new Intent(this, BackService.class);
        intentFilter = new IntentFilter();
        // Listens for heartbeat, market and order pushes; the subclass receiver decides which of
        // them it acts on.
        intentFilter.addAction("SOCKET_PUSH_HEART_BEAT_ACTION"); // 心跳
        intentFilter.addAction("SOCKET_PUSH_DATA_ACTION"); //行情
        intentFilter.addAction("com.quarilia.message_order_ACTION"); //委托消息推送

        // 后退按钮
        backButton = (ImageButton) findViewById(R.id.ibtnBack);
        backButton.setVisibility(View.GONE); // 最顶层不显示back按钮
        // 标题
        titleView = (TextView) findViewById(R.id.txtTitle);
        // 设置按钮
        setButton = (ImageButton) findViewById(R.id.ibtnSet);
        setButton.setOnClickListener(this);
        // 进度指示器
        progressBar = (ProgressBar) findViewById(R.id.proBar_quotation);
        subtitleView = (TextView) findViewById(R.id.tv_page_info); // 副标题
        buildMenuItems();
    }

    /**
     * Queues UpdateMarketTask first, so on the single executor it runs before any page request
     * queued below.
     */
    @Override
    protected final void refreshData(){
        isLoading = false; // 表示查询结束
        executor.execute(new UpdateMarketTask(this));

        // With no network only a toast is shown, nothing is requested, and the progress bar is
        // left unchanged.
        if ( CommonUtils.isNetworkAvailable(AtyQuotationBase.this) ) {
            if ( progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            requestOffset = 0; // 行情请求起始记录号
            // When a sort column is active, the list comes from the sort subscription, so this
            // path starts neither the plain page request nor the stale-quote timer.
            if (selectedView != null) {
                if ( (pageIndicatorView != null ) && (ATradeApp.pendingList.size() > 0)) {
                    pageIndex = 1;
                    pageIndicatorView.setText(pageIndex + "/" + ((ATradeApp.pendingList.size() + ATradeApp.pageSize - 1) / ATradeApp.pageSize));
                }
                // 如果有排序
                new Thread(new OrderSubscribeTask(this)).start();
            }else{
                executor.execute(new QuotationListTask(pageIndex));//没有排序走这个任务，按给定页数刷新页面
                startRefreshTimer(); // 开启自动刷新行情线程
            }
        }
        else{
            // 网络异常，提示网络异常信息
            ToastUtils.showToast(this, R.string.network_except);
        }

    }

    @Override
    public int getSelectedIndex(){
        return MenuLayout.MENU_QUOTATION;
    }

    protected abstract void buildMenuItems();
    protected abstract MarketList createModel(List<Map<String, String>> paramList); // 根据不同行情类型，创建不同数据处理类
    protected abstract void handleMessage(Message message);
    /**
     * The task first runs 500 ms after scheduling and then every 500 ms; onStop cancels and nulls
     * both the timer and the task.
     */
    protected final void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask =  new StaleQuoteCheckTask (AtyQuotationBase.this);  //启动自动刷新
        refreshTimer.schedule(refreshTask, 500, 500);
    }

    @Override
    public void onBackPressed(){
        ExitHelper.exitApp(this);
    }

    /** 分页的品种列表：全部品种（自选页面为已存品种） */
    protected List getWareList() {
        return ATradeApp.pendingList;
    }

    /**
     * Runs on the shared executor, builds one page of rows from getWareList and posts it as
     * message 11001 for handleMessage.
     */
    protected final class QuotationListTask implements Runnable {
        private int page;

        public QuotationListTask(int page) {
            this.page = page;
        }

        @Override
        public final void run(){
            Message localMessage = handler.obtainMessage(11001);
            HashMap localHashMap = new HashMap();
            Map localMap = new HashMap();
            new MarketDataQuery();
            // Waits in 200 ms steps until the quote cache has entries before building the page. An
            // interrupt is only logged, so the loop keeps waiting and holds the executor until the
            // cache fills.
            while ( ATradeApp.quoteCache.size() == 0 ) {
                try {
                    Thread.currentThread();
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            localMap.put("SUBMARKET", getResources().getString(R.string.quotation_sub_market));
            try {
                localHashMap = (HashMap) MarketDataQuery.buildPageDataFromList(getWareList(), page);
            } catch (Exception e) {
                Logger.logError(TAG, "请求行情列表数据出错：" + e.getMessage());
                e.printStackTrace();
            }
            localMessage.obj = localHashMap;
            localMessage.sendToTarget();
        }
    }
    /**
     * Expects CURVER, RELEASEDATE, UPDATELOG and UPDATEFLG in the map, each read with toString.
     * The release notes are unescaped, converted to HTML and rendered as styled text.
     */
    protected final void showUpdateDialog(final Map paramMap)
    {
        AlertDialogBuilder localAlertDialogBuilder = new AlertDialogBuilder(this);
        View localView = LayoutInflater.from(this).inflate(R.layout.soft_update, null);
        ((TextView)localView.findViewById(R.id.txtCurrentVersionVal)).setText(getResources().getString(R.string.versionName));
        ((TextView)localView.findViewById(R.id.txtNewVersionVal)).setText(paramMap.get("CURVER").toString());
        ((TextView)localView.findViewById(R.id.txtReleaseDateVal)).setText(paramMap.get("RELEASEDATE").toString());
        ((TextView)localView.findViewById(R.id.txtNewVersionFeatureVal)).setText(Html.fromHtml(CommonUtils.toHtml(CommonUtils.unescape(paramMap.get("UPDATELOG").toString()))));
        localAlertDialogBuilder.setContentView(localView);
        localAlertDialogBuilder.setTitle("更新提示");
        localAlertDialogBuilder.setPositiveButton("立刻升级", new DownloadClickListener(this,paramMap));
        // Only flag "B" adds the postpone button; any other value that reaches here leaves
        // upgrading as the only choice.
        if("B".equals(paramMap.get("UPDATEFLG").toString()))
        {
            localAlertDialogBuilder.setNegativeButton("稍后升级", new DismissClickListener(this));
        }
        localAlertDialogBuilder.create().show();
    }

    /**
     * row must be a valid index into currentModel's markets. The chart screen is set up through
     * the shared tradeConfig with chart type 0, period 0, the tapped index and the full id and
     * name lists, and the tapped market itself is passed as the ListArray extra.
     */
    @Override
    public final void onRowClick(int row) {//列表点击事件
        if (currentModel != null) {
            EntyMarket localEntyMarket = (EntyMarket) currentModel.getMarkets().get(row);
            Intent intent = new Intent(this, AtyTimesharingKLine.class);
            ATradeApp.tradeConfig.setChartType(0);
            ATradeApp.tradeConfig.setSelectedIndex(row);
            ATradeApp.tradeConfig.setPeriodType(0);
            ATradeApp.tradeConfig.setWareIds(currentModel.getWareIds());
            ATradeApp.tradeConfig.setWareNames(currentModel.getWareNames());
            intent.putExtra("ListArray", localEntyMarket);
            startActivity(intent);
        }
    }


}
