/*
 * Activity showing a spot quotation list backed by a SpotMarketList. Handler message 11001
 * replaces currentModel with a full snapshot, 11002 removes one ware and 11003 carries the
 * upgrade-check reply. Pushed quotes arrive through MessageBackReciver and are merged in. Each
 * change is drawn with priceListView.setData(currentModel, priceState), and header clicks sort the
 * model in place. buildMenuItems creates the receiver and view; onStart registers and binds, and
 * onStop releases both and stops the refresh timer.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.view.WindowManager;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.string.StringUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.WigPriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView.RowSelection;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.SpotMarketList;

import java.util.List;
import java.util.Map;

public class TZPActiyQuotation
        extends AtyQuotationBase
{
    /**
     * Created in buildMenuItems; registered in onStart and unregistered in onStop.
     */
    protected MessageBackReciver receiver;
    /**
     * A WigPriceListView found by R.id.pricelistview; every redraw goes through its setData.
     */
    protected PriceListView priceListView;
    
    /**
     * 根据行情数据列表批量构造行情对象
     * 
     * @param mapPlains 数据对象集合
     * @return 行情对象列表
     */
    private static SpotMarketList buildTzpData(List<Map<String, String>> mapPlains)
    {
        // 转换并返回行情数据列表
        return new SpotMarketList(mapPlains);
    }
    
    /**
     * In landscape the window gets the fullscreen flag before the mk_quotation layout id is
     * returned. This class does not lock the orientation, so either branch can apply.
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
        }
        
        return R.layout.mk_quotation;
    }
    
    /**
     * Builds the same SpotMarketList type as the 11001 branch.
     */
    @Override
    protected final MarketList createModel(List<Map<String, String>> mapPlains)
    {
        return buildTzpData(mapPlains);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // 行情数据返回
            case 11001:
                
                // msg.obj is cast unchecked to the server's result map.
                Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                
                // No data: reset the selection and give the view null.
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
                        // Errors in the DATAS cast or the SpotMarketList build are logged; the old
                        // currentModel stays and the panel is not redrawn.
                        try
                        {
                            // 获取数据列表
                            List<Map<String, String>> mapPlains =
                                    (List<Map<String, String>>) resultMap.get("DATAS");
                            // 构造数据对象
                            currentModel = buildTzpData(mapPlains);
                            
                            // 1、初始化行情面板
                            AppLogger.logInfo(TAG, "1、拉取数据刷新=======>");
                            
                            // The selection is reset for the new snapshot, so a previous header
                            // sort is not reapplied.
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
                        
                        // Failed reply: cleared the same way as the empty case.
                        priceState.reset();
                        priceListView.setData(null, priceState);
                    }
                }
                
                break;
            
            // 11002: the String id in msg.obj names the ware to remove before the panel is
            // redrawn.
            case 11002:
                
                // 商品交易代码
                String wareId = (String) msg.obj;
                
                // 恢复数据出错
                if (StringUtil.isBlank(wareId))
                {
                    AppLogger.logInfo(TAG, "3、恢复字体背景颜色为空=======> " + wareId);
                    // return ends handleMessage, which here has the same effect as break.
                    return;
                }
                
                try
                {
                    // Throws if no snapshot has loaded yet; the catch below logs the exception.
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
                
                // Reply from UpdateMarketTask. For example, a successful reply with UPDATEFLG B
                // shows the dialog, while A, a missing flag or a failed reply shows nothing.
                if (msg.obj != null)
                {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (CommonUtils.isSuccess(map)
                            && MapUtil.containsKey(map, "UPDATEFLG")
                            && !"A".equals(map.get("UPDATEFLG").toString()))
                    {
                        showUpdateDialog(map);
                    }
                }
            
            // 11003 falls through into default, which only breaks.
            default:
                break;
        }
    }
    
    /**
     * On the first click, priceState is created with the clicked index and arrowDown true. On
     * later clicks, the view's RowSelection is copied into the existing priceState. sortBy then
     * reorders currentModel by that index and direction, for example index 1 with arrowDown false,
     * and the list is redrawn.
     */
    @Override
    public final void onHeaderClick(RowSelection row)
    {
        if (priceState == null)
        {
            priceState = new RowSelection(row.getRowIndex(), true);
        }
        else
        {
            priceState.copyFrom(row);
        }
        
        // 根据列排序
        currentModel.sortBy(priceState.getRowIndex(), priceState.isArrowDown());
        
        priceListView.setData(currentModel, priceState);
        
    }
    
    @Override
    protected final void buildMenuItems()
    {
        // The receiver and view are created here; onStart and handleMessage depend on both.
        receiver = new MessageBackReciver();
        priceListView = (WigPriceListView) findViewById(R.id.pricelistview);
        // Uses the third configured title, so the titles list needs at least three entries.
        titleView.setText(ATradeApp.tradeConfig.getTitles().get(2));
        // This activity listens for both header and row clicks.
        priceListView.setHeaderListener(this);
        priceListView.setRowListener(this);
    }
    
    /**
     * Binding on start and releasing on stop keeps pushes arriving while the activity is visible,
     * including while it is paused.
     */
    @Override
    protected void onStart()
    {
        AppLogger.logInfo(TAG, "2、注册Receiver和绑定Service=====>onStart");
        broadcastManager.registerReceiver(this.receiver, intentFilter);
        // BIND_AUTO_CREATE creates the service if needed; the results come back through
        // serviceConnection.
        bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        AppLogger.logInfo(TAG, "2、解除Service绑定和注销Receiver=====>onStop()");
        // Released before super.onStop, the reverse of onStart.
        unbindService(serviceConnection);
        broadcastManager.unregisterReceiver(receiver);
        
        // 停止定时器
        if (refreshTimer != null)
        {
            // The timer and task are cancelled and nulled, so no refresh runs after stop.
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
         * Updates rows in place from the push rather than replacing the model, then redraws with
         * the current priceState.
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
                
                // 数据异常或者未初始化列表
                if (currentModel == null || ListUtil.isEmpty(listSerMaps))
                {
                    // Pushes that arrive before the first snapshot, or with an empty list, are
                    // dropped.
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
            return;
            
        }
    }
    
}
