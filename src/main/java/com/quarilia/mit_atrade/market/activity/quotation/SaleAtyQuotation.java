/*
 * Activity showing a paged sale quotation list backed by a ChangeMarketList. Message 11001 sets
 * the page count and subtitle, starts SaleSubscribeRunnable on a new thread and loads the reply
 * into currentModel. 11002 removes one ware, 11003 may show the upgrade dialog and 11005 resets
 * the list's pull state. Page requests are throttled to one per second through a timestamp shared
 * by both directions. The receiver and the service are set up in onStart and released in onStop.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.string.StringUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.WigSalePriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.RowSelection;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.ChangeMarketList;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;

import java.util.List;
import java.util.Map;

public class SaleAtyQuotation
        extends AtyQuotationBase
{
    /**
     * Hides AtyQuotationBase.TAG, so log lines from this class, including the static page helpers,
     * carry this class's tag.
     */
    protected static final String TAG = AppLogger.tagOf(SaleAtyQuotation.class);
    protected MessageBackReciver receiver;
    protected PriceListView priceListView;
    /**
     * Time of the last accepted page request in milliseconds; the starting value of 0 lets the
     * first request through.
     */
    private long lastRequestTime = 0;
    
    
    /**
     * 根据行情数据列表批量构造行情对象
     * 
     * @param mapPlains 数据对象集合
     * @return 行情对象列表
     */
    private static ChangeMarketList buildSaleData(List<Map<String, String>> mapPlains)
    {
        // 转换并返回行情数据列表
        return new ChangeMarketList(mapPlains);
    }
    
    /**
     * 翻页节流：距上次翻页请求不足1秒时不再翻页
     */
    private boolean allowPageRequest()
    {
        // Example: after a request is accepted at 10000 ms, one at 10600 ms gives 600 < 1000 and
        // is refused, while one at 11000 ms is accepted and becomes the new base.
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 1000)
        {
            return false;
        }
        // Only accepted requests move the timestamp, so refused requests do not lengthen the wait.
        lastRequestTime = now;
        return true;
    }
    
    /**
     * The previous and next directions share one timestamp, so a request in either direction
     * blocks both for a second.
     */
    static boolean canLoadPreviousPage(SaleAtyQuotation activity)
    {
        return activity.allowPageRequest();
    }
    
    static boolean canLoadNextPage(SaleAtyQuotation activity)
    {
        return activity.allowPageRequest();
    }
    
    /**
     * Both unavailable hooks only log; they change no state.
     */
    static void onPreviousPageUnavailable(SaleAtyQuotation activity)
    {
        AppLogger.logInfo(TAG, "翻页过于频繁，忽略上一页请求");
    }
    
    static void onNextPageUnavailable(SaleAtyQuotation activity)
    {
        AppLogger.logInfo(TAG, "翻页过于频繁，忽略下一页请求");
    }
    
    /**
     * Sets the shared static ATradeApp.pageSize to 5 in landscape (where the window also goes
     * fullscreen) or to 10 in portrait, so the page count in handleMessage follows the orientation
     * at layout time.
     */
    @Override
    public final int getLayoutResId()
    {
        // 获取屏幕方向，只有横屏的时候才全屏显示
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // 横屏之后全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 每页显示商品数
            ATradeApp.pageSize = 5;
        }
        else
        {
            // 每页显示商品数
            ATradeApp.pageSize = 10;
        }
        return R.layout.sale_quotation;
    }
    
    @Override
    protected final MarketList createModel(List<Map<String, String>> mapPlains)
    {
        return buildSaleData(mapPlains);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected final void handleMessage(Message msg)
    {
        // Before the reply is read, 11001 hides the progress bar and stores the page count in
        // startIndex as a ceiling division of getWareList().size() by pageSize. It then shows
        // pageIndex/startIndex and starts SaleSubscribeRunnable. For example, 23 wares at pageSize
        // 10 give (23 + 9) / 10 = 3, 20 wares give 2 and 0 wares give 0. All of this runs even
        // when the reply is empty or failed.
        switch (msg.what)
        {
            // 行情数据返回
            case 11001:
                // 进度条隐藏
                progressBar.setVisibility(View.GONE);
                // 按每页商品数计算总页数
                startIndex =
                        (getWareList().size() + ATradeApp.pageSize - 1)
                                / ATradeApp.pageSize;
                // 显示当前页/总页数
                subtitleView.setText(pageIndex + "/" + startIndex);
                // 实时订阅
                new Thread(new SaleSubscribeRunnable(this)).start();
                
                // Unchecked cast: msg.obj must be the result map or null.
                Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                
                // Empty reply: log it, reset the selection and clear the panel.
                if (!CommonUtils.isNotEmpty(resultMap))
                {
                    // 1、初始化行情面板
                    AppLogger.logInfo(TAG, "1、请求行情数据出错=======> " + resultMap);
                    
                    priceState.reset();
                    priceListView.setData(null, priceState);
                }
                else
                {
                    // 是否请求成功
                    if (CommonUtils.isSuccess(resultMap))
                    {
                        // A failed DATAS cast or model build is logged; currentModel keeps its
                        // previous value and nothing is redrawn.
                        try
                        {
                            // 获取数据列表
                            List<Map<String, String>> mapPlains =
                                    (List<Map<String, String>>) resultMap.get("DATAS");
                            // 构造数据对象
                            currentModel = buildSaleData(mapPlains);
                            
                            // 1、初始化行情面板
                            AppLogger.logInfo(TAG, "1、拉取数据刷新=======>");
                            
                            // New data starts from a reset selection.
                            priceState.reset();
                            
                            // 设置行情面板数据
                            if (priceListView != null)
                            {
                                priceListView.setData(currentModel, priceState);
                            }
                            else
                            {
                                AppLogger.logInfo(TAG, "1、mWigPListView为null=======> ");
                            }
                            
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            
                            // 行情解析错误！
                            AppLogger.logError(TAG, "1、解析行情数据出错=======> "
                                    + e.getMessage() + ";" + resultMap);
                        }
                    }
                    else
                    {
                        // 1、初始化行情面板
                        AppLogger.logInfo(TAG, "1、请求行情数据出错=======> " + resultMap);
                        
                        // Unsuccessful reply: cleared the same way as the empty case.
                        priceState.reset();
                        priceListView.setData(null, priceState);
                    }
                }
                
                break;
            
            // 11002 removes the ware with this id from currentModel and redraws; a blank id is
            // ignored.
            case 11002:
                
                // 商品交易代码
                String wareId = (String) msg.obj;
                
                // 恢复数据出错
                if (StringUtil.isBlank(wareId))
                {
                    AppLogger.logInfo(TAG, "3、恢复字体背景颜色为空=======> " + wareId);
                    return;
                }
                
                try
                {
                    // A null currentModel before the first load throws here, and the exception is
                    // caught below.
                    currentModel.removeMarket(wareId);
                    
                    // 设置行情面板数据
                    if (priceListView != null)
                    {
                        priceListView.setData(currentModel, priceState);
                    }
                    else
                    {
                        AppLogger.logError(TAG, "1、mWigPListView为null=======> ");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    
                    // 恢复字体背景颜色异常！
                    AppLogger.logInfo(TAG, "3、恢复字体背景颜色异常============>" + wareId);
                }
                break;
            
            // 应用升级
            case 11003:
                
                // Reply from UpdateMarketTask; the dialog is shown only when the reply succeeded
                // and UPDATEFLG is present and not A.
                if (msg.obj != null)
                {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (CommonUtils.isSuccess(map)
                            && MapUtil.containsKey(map, "UPDATEFLG")
                            && !"A".equals(map.get("UPDATEFLG")
                                    .toString()))
                    {
                        showUpdateDialog(map);
                    }
                }
                break;
            // 恢复拖动滚动
            case 11005:
                // priceListView is set in buildMenuItems, which must have run before 11005
                // arrives.
                priceListView.resetPulling();
                break;
            default:
                break;
        }
    }
    
    /**
     * Registered as the header listener but does nothing: there is no sort and priceState is left
     * as it is.
     */
    @Override
    public final void onHeaderClick(RowSelection row)
    {
    }
    
    @Override
    protected final void buildMenuItems()
    {
        // Creates the receiver and list view that onStart and handleMessage use.
        receiver = new MessageBackReciver();
        priceListView = (WigSalePriceListView) findViewById(R.id.pricelistview);
        // 标题
        titleView.setText("行情");
        
        priceListView.setHeaderListener(this);
        priceListView.setRowListener(this);
        
        // Scroll events go to a PriceListPagingListener that holds this activity.
        priceListView.setScrollListener(new PriceListPagingListener(this));
    }
    
    /**
     * Setup in onStart and teardown in onStop keep pushes flowing while the activity is visible,
     * including while it is paused.
     */
    @Override
    protected void onStart()
    {
        AppLogger.logInfo(TAG, "2、注册Receiver和绑定Service=====>onStart");
        broadcastManager.registerReceiver(this.receiver, intentFilter);
        bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        AppLogger.logInfo(TAG, "2、解除Service绑定和注销Receiver=====>onStop()");
        // Released before super.onStop, the reverse of onStart's order.
        unbindService(serviceConnection);
        broadcastManager.unregisterReceiver(receiver);
        
        // 停止定时器
        if (refreshTimer != null)
        {
            // Cancelling and nulling the timer and task stops periodic refresh while the activity
            // is stopped.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        
        // 停止定时器任务
        if (refreshTask != null)
        {
            refreshTask.cancel();
            refreshTask = null;
        }
        super.onStop();
    }
    
    /**
     * <p>
     * 广播接收器
     * <p>
     */
    protected class MessageBackReciver
            extends BroadcastReceiver
    {
        
        
        /**
         * Merges pushed quotes into currentModel and redraws with the current selection.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            
            if (intent.getAction().equals("SOCKET_PUSH_DATA_ACTION"))
            {
                // 获取消息
                List<Map<String, String>> listSerMaps =
                        (List<Map<String, String>>) intent
                                .getSerializableExtra("message");
                
                // The size is logged before the null/empty check below, so this line needs a
                // non-null message extra.
                AppLogger.logInfo(TAG, "UI层接收到行情推送记录数：listSerMaps.size()：" + listSerMaps.size());
                // 数据异常或者未初始化列表
                if (currentModel == null || ListUtil.isEmpty(listSerMaps))
                {
                    // Pushes that arrive before the first snapshot, and empty ones, are dropped.
                    AppLogger.logInfo(TAG, "2、还没初始化列表数据对象=====>" + currentModel);
                    return;
                }
                
                // 更新行情记录
                currentModel.updateMarkets(listSerMaps);
                
                // 设置行情面板数据
                priceListView.setData(currentModel, priceState);
                return;
            }
            
            // 非正式数据
            AppLogger.logInfo(TAG, "2、接受非正式数据=====>" + intent);
            // Other actions are only logged.
            return;
            
        }
    }
    
}
