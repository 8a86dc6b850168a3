/*
 * Shows one board's quotation table as two row-aligned lists: ware names on the left and
 * horizontally scrolling price columns on the right. The header and content scroll views are
 * linked so they scroll together. init() starts a LoadDataTask, which polls global subscription
 * state, then registers the push receiver, binds BackService and loads a page or subscribes to
 * sorted data. Results and pushes reach handleUiMessage as handler messages; each data case
 * updates quoteData, refills leftData and rightData from it, and re-sets the adapters. onHidden
 * undoes the registration and binding only when receiverRegistered says onPostExecute performed
 * them.
 */
package com.quarilia.mit_atrade.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.PageRangeUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.string.StringUtil;
import com.quarilia.mit_atrade.commons.widget.dialog.LoadingDialog;
import com.quarilia.mit_atrade.commons.widget.dialog.alert.AlertDialogBuilder;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.ChangeMarketList;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.RowSelection;
import com.quarilia.mit_atrade.market.activity.AtyTimesharingKLine;
import com.quarilia.mit_atrade.market.activity.listview.LeftItemAdapter;
import com.quarilia.mit_atrade.market.activity.listview.ListHeightUtil;
import com.quarilia.mit_atrade.market.activity.listview.PriceRowAdapter;
import com.quarilia.mit_atrade.market.activity.listview.RightPriceAdapter;
import com.quarilia.mit_atrade.market.activity.listview.SyncHorizontalScrollView;
import com.quarilia.mit_atrade.market.activity.pullscrollview.PullToRefreshLayout;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * quoteData, priceState, blockCode, pageNumber, visible, loaded, dataLoaded and the service fields
 * are inherited from MarketBaseActivity; this class fills and reads them but does not declare
 * them.
 */
public class NewFragQuotation extends MarketBaseActivity implements AdapterView.OnItemClickListener {
    protected static final String TAG = Logger.tagOf(NewFragQuotation.class);

    private LinearLayout titleMenu;
    private ListView leftListView;
    ListView rightListView;
    /**
     * The same list objects are handed to the adapters in initViews, and
     * fillLeftData/fillRightData clear and refill them in place, so a re-set adapter shows the
     * current model.
     */
    private List leftData;
    private List rightData;
    private SyncHorizontalScrollView titleScrollView;
    SyncHorizontalScrollView contentScrollView;
    private PullToRefreshLayout refreshLayout;
    ImageView leftArrow, rightArrow;
    /**
     * "JQ" selects RightPriceAdapter for the right list; any other value selects PriceRowAdapter,
     * both in initViews and at every adapter reset.
     */
    String marketType="";
    /**
     * Set true only in onPostExecute after registering and binding; onHidden unbinds and
     * unregisters only while it is true, then clears it.
     */
    private boolean receiverRegistered;
    /**
     * initViews replaces the instance made in onCreateView, and onPostExecute runs on the main
     * thread after onCreateView returns, so the replacement is the one registered and later
     * unregistered.
     */
    protected NewFragQuotation.MessageBackReciver receiver;//广播接收
    PriceRowAdapter rightAdapter;
    RightPriceAdapter jqAdapter;
    LeftItemAdapter leftAdapter;
    boolean isLoading;
    private LoadingDialog progressDialog;
    /**
     * An AsyncTask executes only once, so init() reuses a PENDING task and builds a new one after
     * FINISHED.
     */
    private NewFragQuotation.LoadDataTask loadTask;
    @Override
    protected final MarketList createMarketModel(List source) {
        return new ChangeMarketList(source);
    }

    @Override
    protected final void handleUiMessage(Message msg){
        String wareId;
        switch (msg.what){
            // Full list response: the map must pass isValidResponse and hasData, and its DATAS
            // list becomes a new model.
            case 11001:
                refreshLayout.finishRefreshing();
                // Started before the response is checked, so the board subscription is sent even
                // when the response is invalid or fails to parse.
                new Thread(new SubscribeCurrentBlockTask(this)).start();
                Map result = (Map) msg.obj;
                if (CommonUtils.isValidResponse(result)) {
                    if (CommonUtils.hasData(result)) {
                        try {
                            quoteData = createMarketModel((List) result.get("DATAS"));
                            fillLeftData();
                            leftListView.setAdapter(leftAdapter);
                            fillRightData();
                            // Only one of rightAdapter and jqAdapter exists, so this test must
                            // match the one in initViews.
                            if (!"JQ".equals(marketType))
                                rightListView.setAdapter(rightAdapter);
                            else {
                                rightListView.setAdapter(jqAdapter);
                            }
                            // Heights are recomputed only after a full reload (here and on the
                            // first sort push), not on pushed updates, which keep the row count.
                            ListHeightUtil.setListViewHeightBasedOnChildren(leftListView);
                            ListHeightUtil.setListViewHeightBasedOnChildren(rightListView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.logError(TAG, "1、解析行情数据出错=======> " + ex.getMessage() + ";" + result);
                        }
                        // Returning on both success and parse failure keeps the generic
                        // request-error log below for invalid or empty responses only.
                        return;
                    }
                }
                Logger.logInfo(TAG, "1、请求行情数据出错=======> " + result);
                break;
            // Removes one ware by id; the lists are rebuilt only when ATradeApp.cacheEnabled is
            // true, otherwise the model changes but the screen keeps the old rows until the next
            // rebuild.
            case 11002:
                wareId = (String) msg.obj;
                if (!StringUtil.isBlank(wareId)) {
                    try {
                        quoteData.removeMarket(wareId);
                        if (ATradeApp.cacheEnabled) {
                            fillLeftData();
                            leftListView.setAdapter(leftAdapter);

                            fillRightData();
                            if (!"JQ".equals(marketType))
                                rightListView.setAdapter(rightAdapter);
                            else {
                                rightListView.setAdapter(jqAdapter);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.logInfo(TAG, "3、恢复字体背景颜色异常============>" + wareId);
                    }
                } else {
                    Logger.logInfo(TAG, "3、恢复字体背景颜色为空=======> " + wareId);
                }
                break;
            // A dialog appears only when the map has UPDATEFLG and its value is not "A"; CURVER,
            // RELEASEDATE and UPDATELOG are then read without presence checks.
            case 11003:
                if (null != msg.obj) {
                    Map versionMap = (Map) msg.obj;
                    if (CommonUtils.hasData(versionMap)) {
                        if (MapUtil.containsKey(versionMap, "UPDATEFLG")) {
                            if (!"A".equals(versionMap.get("UPDATEFLG").toString())) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View scrollView = inflater.inflate(R.layout.soft_update, null);
                                TextView txtCurrentVersionVal = (TextView) scrollView.findViewById(R.id.txtCurrentVersionVal);
                                txtCurrentVersionVal.setText(getResources().getString(R.string.versionName));
                                TextView txtNewVersionVal = (TextView) scrollView.findViewById(R.id.txtNewVersionVal);
                                txtNewVersionVal.setText(versionMap.get("CURVER").toString());
                                TextView txtReleaseDateVal = (TextView) scrollView.findViewById(R.id.txtReleaseDateVal);
                                txtReleaseDateVal.setText(versionMap.get("RELEASEDATE").toString());
                                TextView txtNewVersionFeatureVal = (TextView) scrollView.findViewById(R.id.txtNewVersionFeatureVal);
                                String updateLog = versionMap.get("UPDATELOG").toString();
                                updateLog = CommonUtils.unescape(updateLog);
                                updateLog = CommonUtils.toHtmlText(updateLog);
                                txtNewVersionFeatureVal.setText(Html.fromHtml(updateLog));
                                builder.setView(scrollView);
                                builder.setTitle("更新提示");
                                builder.setPositiveButton("立刻升级", new DownloadClickListener(this, versionMap));
                                // Only "B" adds the later button; for example a value of "C" shows
                                // the dialog with the upgrade button alone.
                                if ("B".equals(versionMap.get("UPDATEFLG").toString())) {
                                    builder.setNegativeButton("稍后升级", new DismissClickListener(this));
                                }
                                builder.create().show();
                            }
                        }
                    }
                }
                break;
            // 推送定时刷新页面
            case 11006:
                // Clearing dataLoaded sends the next pull-up back to page loading instead of the
                // sorted request.
                dataLoaded = false;
                // Pushed rows are merged into the existing model rather than replacing it.
                quoteData.updateMarkets((List)msg.obj);
                fillLeftData();
                leftListView.setAdapter(leftAdapter);

                fillRightData();
                if (!"JQ".equals(marketType))
                    rightListView.setAdapter(rightAdapter);
                else {
                    rightListView.setAdapter(jqAdapter);
                }
                break;
            // 排序数后刷新页面
            case 11007:
                refreshLayout.finishRefreshing();
                // finishRefreshing runs first, so the spinner stops even when the message carries
                // no list.
                if (msg.obj == null) {
                    showToast("数据为空");
                    return;
                }
                // Marks the page as sort-driven, so onLoadMore starts ScrollDownRequestTask
                // instead of advancing pageNumber.
                dataLoaded = true;
                List list = (List) msg.obj;
                // One DataRecord is refilled from each row map and passed to updateMarkets inside
                // a one-element list.
                DataRecord record = new DataRecord();
                // 如果收到排序推送的第一笔数据，刷新页面
                if (!quoteRefreshing) {
                    quoteRefreshing = true;
                    quoteData = createMarketModel(list);
                    fillLeftData();
                    leftListView.setAdapter(leftAdapter);

                    fillRightData();
                    if (!"JQ".equals(marketType))
                        rightListView.setAdapter(rightAdapter);
                    else {
                        rightListView.setAdapter(jqAdapter);
                    }
                    ListHeightUtil.setListViewHeightBasedOnChildren(leftListView);
                    ListHeightUtil.setListViewHeightBasedOnChildren(rightListView);

                    for (int i = 0; i < list.size(); i++) {
                        List tempLst = new ArrayList();
                        Map mapDetail = (Map) list.get(i);
                        record.fillFrom(mapDetail);
                        tempLst.add(record);
                        quoteData.updateMarkets(tempLst);
                    }
                    startRefreshTimer();
                } else {// 排序刷新
                    for (int i = 0; i < list.size(); i++) {
                        List tempList = new ArrayList();
                        Map mapDetail = (Map) list.get(i);
                        record.fillFrom(mapDetail);
                        tempList.add(record);
                        quoteData.updateMarkets(tempList);
                    }
                    fillLeftData();
                    leftListView.setAdapter(leftAdapter);
                    fillRightData();
                    if (!"JQ".equals(marketType))
                        rightListView.setAdapter(rightAdapter);
                    else {
                        rightListView.setAdapter(jqAdapter);
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public final void onHeaderClick(RowSelection rowSelection) {
        if (priceState == null) {
            priceState = new RowSelection(
                    rowSelection.getRowIndex(), true);
        } else {
            priceState.copyFrom(rowSelection);
        }
        quoteData.sortBy(priceState.getRowIndex(),priceState.isArrowDown());
    }

    /**
     * The board id stored under "bid" is read back in onCreateView as blockCode.
     */
    public static NewFragQuotation newInstance(String bid){
        NewFragQuotation quotation=new  NewFragQuotation();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("bid",bid);
        quotation.setArguments(fragmentBundle);
        return quotation;
    }

    /** 订阅行情：本页品种，未分页时订阅所有品种 */
    static void subscribeAll(NewFragQuotation owner) throws RemoteException {
        // With no bound marketService nothing is sent and no exception is thrown; an empty
        // ATradeApp.subscribeCode selects the "getAllWaresMarket" subscription.
        if (owner.marketService != null) {
            owner.marketService.subscribe(ATradeApp.subscribeCode.equals("") ? "getAllWaresMarket" : ATradeApp.subscribeCode);
        }
    }
    /**
     * Copies every market in model order into rightData, but only while getWareIds() is non-null;
     * otherwise rightData is left empty after clearing.
     */
    private void fillRightData() {
        List markets=quoteData.getMarkets();
        if(null!=rightData) rightData.clear();
        if(quoteData.getWareIds()!=null){
            for(int i=0;i<markets.size();i++){
                rightData.add(markets.get(i));
            }
        }
    }

    /**
     * Copies as many markets as there are ware ids, in model order, so the left column has one row
     * per id; e.g. 30 ids give rows 0 to 29.
     */
    private void fillLeftData() {
        if(null!=leftData) leftData.clear();
        if(quoteData.getWareIds()!=null){
            for(int i=0;i<quoteData.getWareIds().size();i++){
                leftData.add(quoteData.getMarkets().get(i));
            }
        }
    }
    @Override
    public void onItemClick(AdapterView parent, final View view, int position,long id) {
        if(quoteData!=null){
            EntyMarket enMarket= (EntyMarket) quoteData.getMarkets().get(position);
            Intent sendIntent = new Intent(getActivity(), AtyTimesharingKLine.class);
            ATradeApp.tradeConfig.setType(0);//设置当前页类型
            ATradeApp.tradeConfig.setPosition(position);//设置当前页 点击的行
            ATradeApp.tradeConfig.setFlag(0);//当前页 分时线
            // The full id and name lists go into the shared tradeConfig together with the clicked
            // position before AtyTimesharingKLine starts.
            ATradeApp.tradeConfig.setWareIds(quoteData.getWareIds());
            ATradeApp.tradeConfig.setWareNames(quoteData.getWareNames());
            sendIntent.putExtra("ListArray", enMarket);
            startActivity(sendIntent);
        }
    }

    /**
     * onPreExecute shows the dialog and starts WareInfoTask, doInBackground polls the global
     * subscription state, and onPostExecute wires up pushes and starts loading.
     */
    final class LoadDataTask extends AsyncTask {
        final NewFragQuotation owner = NewFragQuotation.this;

        @Override
        protected final Object doInBackground(Object[] params) {
            // The returned map is always empty and onPostExecute does not read it.
            return waitForInit();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A page hidden or closed during the wait registers and binds nothing; init() runs a
            // new task when it is shown again.
            if (!visible || !isAdded()) {
                return;
            }
            // These two steps are what onHidden undoes, which is why receiverRegistered is set
            // right after them.
            broadcastManager.registerReceiver(receiver,
                    intentFilter);
            getActivity().bindService(launchIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            receiverRegistered = true;
            // With a network, a chosen sort column starts the sorted subscription, otherwise the
            // current page is loaded on the executor; without one the receiver stays registered
            // and only a toast is shown.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                // 有网络时出现进度条框显示
                if(progressBar!=null)
                    progressBar.setVisibility(View.VISIBLE);
                if (selectedSortView != null) {
                    // 走排序跟订阅的流程
                    new Thread(new SubscribeOrderTask(this)).start();
                } else {
                    // 走正常的流程
                    executor.execute(NewFragQuotation.this.new MarketListLoader(blockCode, pageNumber));
                }
            } else {
                // 网络异常堵塞提示
                showToastRes(R.string.network_except);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // 请求数据的时候显示滚动条
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // WareInfoTask runs on its own thread alongside the polling in doInBackground.
            new Thread(new WareInfoTask(this)).start();
        }
        // 等待初始化完成，最多等待20次
        private  Map waitForInit(){

            Map errorMap = new HashMap();
            int index = 0;

            while(1 == 1){
                try {
                    Thread thread = Thread.currentThread();
                    // An interrupt is caught and the loop continues, so interruption does not end
                    // the wait early.
                    thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(index == 20){
                    Logger.logError(TAG, "######@@@@@@初始化页面未完成初始化工作@@@@@@######");
                    break;
                }
                index ++ ;
                // Done when subscribedCount is not "-1", productMap is non-empty and
                // subscribedCount equals the map size as text, e.g. "35" with 35 products.
                if(!ATradeApp.subscribedCount.equals("-1") && ATradeApp.productMap.size() != 0
                        && ATradeApp.subscribedCount.equals(ATradeApp.productMap.size() + "")){
                    break;
                }
            }
            return errorMap;
        }
    }
    @Override
    protected final void init() {
        receiverRegistered = false;
        if (visible && loaded) {
            // 初始化参数
            isLoading = false;
            dataLoaded = false;
            if (selectedSortView != null) {
                selectedSortView.setCompoundDrawables(null, null, null, null);
                selectedSortView = null;
            }
            Logger.logError(TAG, "lazyLoadData is called ." + blockCode);
            if (loadTask == null) {
                loadTask = new NewFragQuotation.LoadDataTask();
            }
            if (loadTask == null) {
                loadTask = new NewFragQuotation.LoadDataTask();
            }
            // A RUNNING task is left alone with a log, so repeated calls during the wait do not
            // start a second load.
            if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                // 载入数据(开始执行)
                loadTask.execute();
            } else if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                Logger.logError(TAG, "请稍后，正在请求...");
            } else if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new NewFragQuotation.LoadDataTask();
                loadTask.execute();
            }
            // The refresh timer is started on every visible load, independent of the task's
            // status.
            startRefreshTimer();
        }
    }

    @Override
    public final void onHidden() {
        Logger.logError(TAG,"onFragmentInvisible is called ." + blockCode);
        super.onHidden();
        if(null!=serviceConnection&&null!=receiver
                &&null!=broadcastManager&&receiverRegistered){
            getActivity().unbindService(serviceConnection);
            broadcastManager.unregisterReceiver(receiver);
        }
        receiverRegistered = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        marketType =  TradePattern.getType();
        blockCode = getArguments().getString("bid");
        View root = inflater.inflate(R.layout.frag_layout_tab_view, container, false);

        // 初始化组件
        uiHandler = new QuotationHandler(this);
        // 注册广播监听SOCKET连接状态改变
        receiver = new MessageBackReciver();
        broadcastManager = LocalBroadcastManager
                .getInstance(getActivity());// 创建本地管理类实例对象
        launchIntent = new Intent(getActivity(),
                BackService.class);// 启动后台服务的Intent
        intentFilter = new IntentFilter();
        // MessageBackReciver handles the data and sort actions explicitly; the heartbeat falls
        // into its default branch.
        intentFilter.addAction("SOCKET_PUSH_HEART_BEAT_ACTION");
        intentFilter.addAction("SOCKET_PUSH_DATA_ACTION");
        intentFilter.addAction("com.quarilia.message_order_ACTION");
        loaded = true;
        // 进度条框的配置
        progressDialog = LoadingDialog.create(getActivity());
        LoadingDialog.setMessage("请稍候……");
        progressDialog.setCancelable(true);

        if (visible) checkUpdate();
        init();
        // The views are built after init() starts the task, which is sufficient because
        // onPostExecute and handler messages run only after onCreateView returns.
        initViews(root);

        return root;
    }
    private void initViews(View root){
        // Replaces the receiver from onCreateView before any task has registered it.
        receiver = new NewFragQuotation.MessageBackReciver();
        leftArrow = (ImageView) root.findViewById(R.id.iv_left_arrow);
        rightArrow = (ImageView) root.findViewById(R.id.iv_right_arrow);
        titleMenu = (LinearLayout) root.findViewById(R.id.right_title_menu);
        //设置表格头事件
        for(int i = 0; i < titleMenu.getChildCount(); i++){
            ((TextView)titleMenu.getChildAt(i)).setTag(i+1);
            ((TextView)titleMenu.getChildAt(i)).setOnClickListener(this);
            Logger.logInfo(TAG, "菜单：" + ((TextView)titleMenu.getChildAt(i)).getText());
        }
        //设置左边数据和右边数据
        leftListView = (ListView)root.findViewById(R.id.left_container_listview);
        leftListView.setOnItemClickListener(this);
        rightListView=(ListView)root.findViewById(R.id.right_container_listview);
        rightListView.setOnItemClickListener(this);
        //右侧滚动控件头
        titleScrollView = (SyncHorizontalScrollView) root.findViewById(R.id.title_horsv);
        // Both scroll views post to uiHandler and get their own ScrollStateListener.
        titleScrollView.setHandler(uiHandler);
        titleScrollView.setListener(createScrollListener());
        //刷新控件
        refreshLayout=(PullToRefreshLayout)root.findViewById(R.id.refresh_view);
        refreshLayout.setRefreshListener(new NewFragQuotation.ScrollListener());
        //右侧滚动控件内容
        contentScrollView=(SyncHorizontalScrollView)root.findViewById(R.id.content_horsv);
        contentScrollView.setHandler(uiHandler);
        contentScrollView.setListener(createScrollListener());
        //同步滚到右侧
        titleScrollView.setLinkedView(contentScrollView);
        contentScrollView.setLinkedView(titleScrollView);
        leftData = new ArrayList();
        rightData = new ArrayList();
        // Only the adapter that matches marketType is created; the other stays null.
        if(!"JQ".equals(marketType))
            rightAdapter = new PriceRowAdapter(getActivity(),rightData);
        else
            jqAdapter=new RightPriceAdapter(getActivity(),rightData);
        leftAdapter = new LeftItemAdapter(getActivity(), leftData);
    }
    private SyncHorizontalScrollView.ScrollStateListener createScrollListener() {
        return new ScrollStateListener(this);
    }

    /**
     * 控件刷新接口
     *
     */
    public final class ScrollListener implements
            PullToRefreshLayout.PullRefreshListener {
        final NewFragQuotation owner = NewFragQuotation.this;
        @Override
        public final void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            ScrollUpHandler scrollUpHandler = new ScrollUpHandler(this);
            // An empty message 0 is delivered to ScrollUpHandler after 1000 ms.
            scrollUpHandler.sendEmptyMessageDelayed(0, 1000);

        }

        @Override
        public final void onLoadMore(
                PullToRefreshLayout pullToRefreshLayout) {
            // 如果是排序的的则调用排序的接口
            if (dataLoaded) {
                new Thread(new ScrollDownRequestTask(this)).start();
            } else {
                // The page is advanced before its range is checked. If the range is empty, e.g.
                // start 40 and end 40 with 40 wares in the board's klineMap entry, the increment is undone so the next
                // pull asks for the same page again.
                pageNumber++;
                int range[] = PageRangeUtils.getPageRange(pageNumber,
                        ATradeApp.pageSize, ((String) ATradeApp.klineMap.get(blockCode)).split(",").length);
                if (range[0] >= range[1]) {
                    // 没有数据时，提示，加载页码减1
                    showToast("没有更多数据了");
                    pageNumber--;
                    refreshLayout.finishRefreshing();
                    return;
                } else {
                    // The loader gets the already incremented page, so the next page of wares is
                    // requested.
                    executor.execute(NewFragQuotation.this.new MarketListLoader(blockCode, pageNumber));
                }
            }
        }

    }
    /**
     * 接收行情推送信息
     */
    protected class MessageBackReciver extends BroadcastReceiver {
        final NewFragQuotation owner = NewFragQuotation.this;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ATradeApp.cacheEnabled){
                // 如果是行情数据推送
                if (action.equals("SOCKET_PUSH_DATA_ACTION")) {
                    @SuppressWarnings("unchecked")
                    List listSerMaps = (List) intent.getSerializableExtra("message");
                    Logger.logInfo(TAG, "UI层接收到行情推送记录数：listSerMaps.size()：" + listSerMaps.size());
                    // 如果数据非法，则放弃此次刷新
                    if (quoteData == null || ListUtil.isEmpty(listSerMaps)) {
                        Logger.logInfo(TAG, "2、还没初始化列表数据对象=====>" + quoteData);
                    } else {
                        // Market pushes are handed to SendListThread instead of being applied on
                        // the receiver's thread.
                        new SendListThread(this, listSerMaps).start();
                    }
                } else if (action.equals("com.quarilia.message_order_ACTION")) {// 如果是排序数据推送
                    List listSerMaps = (List) intent.getSerializableExtra("message");
                    Logger.logInfo(TAG, "UI层接收到排序推送记录数：listSerMaps.size()：" + listSerMaps.size() + "!!!&&&&" + listSerMaps.toString());
                    // 如果数据非法，则放弃此次刷新
                    if (quoteData == null || ListUtil.isEmpty(listSerMaps)) {

                        Logger.logInfo(TAG, "2、排序数据=====>" + quoteData);
                    } else {

                        // Sort pushes go through uiHandler as 11007, so the model and views change
                        // on the handler's thread.
                        Message msg = uiHandler.obtainMessage(11007);
                        msg.obj = listSerMaps;
                        msg.sendToTarget();
                    }
                    Logger.logInfo(TAG, "2、排序数据=====>" + intent);
                } else {
                    Logger.logInfo(TAG, "3、接受非正式数据=====>" + intent);
                    // Any other action, including heartbeats, stops the refresh spinner. It also
                    // re-sends the page subscription once; SubscribeWatchlistTask then sets loading.
                    refreshLayout.finishRefreshing();
                    if (!loading) {
                        new Thread(new SubscribeWatchlistTask(this)).start();
                    }
                }
            }else{
                Logger.logError(TAG, "正在滑动，接受数据但是不进行刷新界面");
            }
        }
    }
}
