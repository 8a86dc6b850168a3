/*
 * Shows the spot quotation list. A page request answered as message 11001 builds a SpotMarketList
 * model and hands it to the price list view, and socket broadcasts then merge pushed rows into
 * that model. Header taps re-sort the shared model, message 11002 restores one row's colours, and
 * message 11003 carries an update-check reply that may open the update dialog. onStart registers
 * the broadcast receiver and binds the socket service, and onStop undoes both and cancels the
 * refresh timer, so pushes reach the list only while the activity is started.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.view.WindowManager;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.string.StringUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.PriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.WigPriceListView;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.MarketList;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.market.SpotMarketList;

import java.util.List;
import java.util.Map;

public class AtyQuotation extends AtyQuotationBase {
    protected  PriceListView priceListView;
    /**
     * Created in buildMenuItems, which initData calls, so it exists before onStart registers it.
     */
    protected  MessageBackReciver messageReceiver;

    /**
     * Receives every action in the base intentFilter but acts only on the market data push;
     * heartbeats and order messages are only logged.
     */
    protected class MessageBackReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent intent) {
            if (intent.getAction().equals("SOCKET_PUSH_DATA_ACTION")) {
                List<EntyMarket> localList = (List<EntyMarket>) intent.getSerializableExtra("message");
                // Pushes that arrive before the first successful 11001 reply has set currentModel
                // are dropped, because there is no model to merge them into.
                if ((currentModel != null) && (!ListUtil.isEmpty(localList))) {
                    // Merges the pushed rows into the existing model instead of replacing it, then
                    // redraws with the current sort state.
                    currentModel.updateMarkets(localList);
                    priceListView.setData(currentModel, priceState);
                } else {
                    Logger.logInfo(TAG, "2、还没初始化列表数据对象=====>" + currentModel);
                }
            } else {
                Logger.logInfo(TAG, "2、接受非正式数据=====>" + intent);
            }
        }
    }

    @Override
    public final int getLayoutResId() {
        // Landscape hides the status bar before the layout is inflated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.mk_quotation;
    }

    /**
     * Both the list reply and createModel go through this wrapper, so the model this activity
     * builds is a SpotMarketList.
     */
    private static SpotMarketList newPriceListData(List<EntyMarket> paramList) {
        return new SpotMarketList(paramList);
    }


    /**
     * Runs last in initData, after titleView has been looked up, which is why the title can be set
     * here; it uses the third configured menu title.
     */
    @Override
    protected final void buildMenuItems()
    {
        messageReceiver = new MessageBackReciver();
        priceListView = (WigPriceListView) findViewById(R.id.pricelistview);
        titleView.setText((CharSequence) ATradeApp.tradeConfig.getMenuTitles().get(2));
        // Both listeners are this activity, so header taps come back to onHeaderClick and row taps
        // to onRowClick in the base class.
        priceListView.setHeaderListener(this);
        priceListView.setRowListener(this);
    }

    @Override
    protected final MarketList createModel(List paramList)
    {
        return newPriceListData(paramList);
    }

    /**
     * 11001 is the message QuotationListTask sends with the page map, 11002 carries a row key and
     * 11003 carries the update-check reply.
     */
    @Override
    protected final void handleMessage(Message message) {
        switch (message.what) {
            case 11001://获取行情列表数据
                @SuppressWarnings("unchecked")
                Map<String, Object> quotationMap = (Map<String, Object>) message.obj;
                if (CommonUtils.isNotEmpty(quotationMap) && CommonUtils.isSuccess(quotationMap)) {
                    try {
                        // A successful reply replaces the whole model, and the selection state is
                        // reset to match the fresh list.
                        currentModel = newPriceListData((List<EntyMarket>) quotationMap.get("DATAS"));
                        Logger.logInfo(TAG,"1、拉取数据刷新=======>");
                        priceState.reset();
                        if(priceListView != null){
                            priceListView.setData(currentModel, priceState);
                        }else{
                            Logger.logInfo(TAG,"1、mWigPListView为null=======> ");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(TAG, "1、解析行情数据出错=======> " + e.getMessage() + ";" + quotationMap);
                    }
                } else {
                    Logger.logInfo(TAG, "1、请求行情数据出错=======> " + quotationMap);
                    priceState.reset();
                    // On an empty or failed reply the list is cleared by passing a null model,
                    // while currentModel keeps its previous value for later pushes.
                    priceListView.setData(null, priceState);
                }
                break;
            // obj is the key of the market row whose colours are restored; removeMarket keeps the
            // row and only resets its flags.
            case 11002://恢复行情文字颜色背景
                String wareId = (String) message.obj;
                if (!StringUtil.isEmpty(wareId)) {
                    try {
                        currentModel.removeMarket(wareId);
                        if(priceListView != null){
                            priceListView.setData(currentModel, priceState);
                        }else{
                            Logger.logError(TAG,"1、mWigPListView为null=======> ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logInfo(TAG, "3、恢复字体背景颜色异常============>" + wareId);
                    }
                } else {
                    Logger.logInfo(TAG, "3、恢复字体背景颜色为空=======> " + wareId);
                }
                break;
            case 11003: // 判断APP有木有新版本
                // Only a successful reply whose UPDATEFLG is present and not "A" opens the dialog;
                // showUpdateDialog reads the same flag to decide whether the user may postpone.
                Map resultMap =  ( message.obj != null ) ? (Map) message.obj : null;
                if (resultMap != null && CommonUtils.isSuccess(resultMap)) {
                    if(MapUtil.hasKey(resultMap, "UPDATEFLG") && !"A".equals(resultMap.get("UPDATEFLG").toString())){
                        showUpdateDialog(resultMap);
                    }
                }
                break;
        }
    }


    /**
     * Copies the tapped header's row index and direction into the shared priceState, then sorts
     * currentModel by them. currentModel must already hold a model when a header is tapped.
     */
    @Override
    public final void onHeaderClick(PriceListView.RowSelection paramRowSelection){
        // initView normally creates priceState first, so this branch only covers a tap before
        // that; it starts from the tapped index with the flag set to true.
        if (priceState == null) {
            priceState = new PriceListView.RowSelection(paramRowSelection.getRowIndex(), true);
        }else{
            priceState.copyFrom(paramRowSelection);
        }
        currentModel.sortBy(priceState.getRowIndex(), priceState.isArrowDown());
        priceListView.setData(currentModel, priceState);
    }

    @Override
    protected void onStart(){
        Logger.logInfo(TAG,"2、注册Receiver和绑定Service=====>onStart");
        // broadcastManager, intentFilter and messageReceiver all come from initData, so initData
        // must have run before onStart.
        broadcastManager.registerReceiver(messageReceiver, intentFilter);  //注册广播接收者
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);   //绑定服务
        super.onStart();
    }

    @Override
    protected void onStop(){
        Logger.logInfo(TAG,"2、解除Service绑定和注销Receiver=====>onStop()");
        // The service is unbound and the receiver removed here, so no push updates the list while
        // the activity is stopped.
        unbindService(serviceConnection);
        broadcastManager.unregisterReceiver(messageReceiver); //注销广播接收者
        // refreshTimer is static and shared by all quotation screens. A cancelled java.util.Timer
        // cannot schedule again, so it is nulled and startRefreshTimer builds a fresh one on the
        // next refresh.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        super.onStop();
    }

}
