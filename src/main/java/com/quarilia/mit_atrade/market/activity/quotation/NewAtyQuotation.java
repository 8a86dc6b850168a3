/*
 * Shows a quotation board as two side-by-side lists: a fixed left column and price columns in the
 * right list that scroll sideways in step with the header row. Both lists are rebuilt from the
 * shared currentModel whenever a handler message brings a full page, a sort push, an update batch
 * or a removal, and the adapters are then set again so the rows rebind. Broadcasts from the push
 * connection either reach the handler directly or go through helper threads. Pulling up loads the
 * next page of pendingList, by page task in normal mode or by offset request in sorted mode. The
 * receiver and service binding last from onStart to onStop, and tabType picks both the layout and
 * the right-hand adapter.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.PageRangeUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.string.StringUtil;
import com.quarilia.mit_atrade.commons.util.toast.ToastUtils;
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
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行情列表<br>
 * 
 * 实现行情<b>实时、排序、分页</b>等功能
 * */
public class NewAtyQuotation extends AtyQuotationBase implements AdapterView.OnItemClickListener {
    
    protected static final String TAG = Logger.tagOf(NewAtyQuotation.class);

	private LinearLayout rightTitleMenu;
	private ListView leftListView;
	/**
	 * Backing list of LeftItemAdapter; created in buildMenuItems and refilled in place, so the
	 * adapter keeps the same list object.
	 */
	private List leftList;
	
	ListView rightListView;
	/**
	 * Backing list shared by whichever right adapter tabType selected; refilled in place like
	 * leftList.
	 */
	private List rightList;

	private SyncHorizontalScrollView titleScrollView;
    private PullToRefreshLayout refreshLayout;
	
	SyncHorizontalScrollView contentScrollView;
	LeftItemAdapter leftAdapter;
	PriceRowAdapter rightAdapter;
	RightPriceAdapter jqAdapter;
	ImageView leftArrow;
	ImageView rightArrow;
	protected MessageBackReciver receiver;
	
	/**
	 * 布局类型，为"JQ"时使用JQ布局和JQ行情适配器
	 * */
	String tabType = "";

	// 右侧列表：全部行情
	private void fillRightList() {
		// Copies every market of the current model, so the right list's row positions equal the
		// model's market indexes, which onItemClick relies on.
		final List markets = currentModel.getMarkets();
		if (rightList != null) {
			rightList.clear();
		}
		// The guard tests the ware ids while the loop walks the markets; with no ware ids the list
		// is left empty after clearing.
		if (currentModel.getWareIds() != null) {
			for (int i = 0; i < markets.size(); i++) {
				rightList.add(markets.get(i));
			}
		}
	}

	// 左侧列表：按合约数量取行情
	private void fillLeftList() {
		// Takes the first getWareIds().size() markets, so the model must hold at least as many
		// markets as ware ids; e.g. 5 ids and 5 markets copy indexes 0 to 4.
		if (leftList != null) {
			leftList.clear();
		}
		if (currentModel.getWareIds() != null) {
			for (int i = 0; i < currentModel.getWareIds().size(); i++) {
				leftList.add(currentModel.getMarkets().get(i));
			}
		}
	}
	
	private SyncHorizontalScrollView.ScrollStateListener createScrollListener(){
		// Each scroll view gets its own listener instance bound to this activity.
		return new ArrowStateScrollListener(this);
	}
	
    @Override protected final MarketList createModel(List pendingList) {
        return new ChangeMarketList(pendingList);
    }
    
    /**
     * Runs on the handler's thread; every branch that changes currentModel refills both lists and
     * sets the adapters again so the views show the new rows.
     */
    @Override protected final void handleMessage(Message msg) {
        switch (msg.what) {
    		case 11002:
    			String wareId = (String) msg.obj;
    			// An empty ware id is only logged; the model is left untouched.
    			if(!StringUtil.isEmpty(wareId)){
    				try{
	    				currentModel.removeMarket(wareId);
	    				// The model entry is removed even when cacheEnabled is false, but the
	    				// visible lists are rebuilt only when it is true.
	    				if(ATradeApp.cacheEnabled){
		    				fillLeftList();
		    				leftListView.setAdapter(leftAdapter);
	
		    				fillRightList();
		    				if(!"JQ".equals(tabType)){
			    				rightListView.setAdapter(rightAdapter);
		    				}else{
			    				rightListView.setAdapter(jqAdapter);
		    				}
	    				}
    				}catch(Exception e){
    					e.printStackTrace();
    					Logger.logInfo(TAG, "3、恢复字体背景颜色异常============>" + wareId);
    				}
    			}else{
    				Logger.logInfo(TAG, "3、恢复字体背景颜色为空=======> " + wareId);
    			}
    			break;
			case 11001:
			{
				// The refresh spinner is closed and the subscribe thread is started before the
				// reply is checked, so both happen even when the request failed.
				refreshLayout.finishRefresh();
	            new Thread(new NewSubscribeRunnable(this)).start();
	            Map retMap = (Map) msg.obj;
	            if(CommonUtils.isNotEmpty(retMap) && CommonUtils.isSuccess(retMap)){
	                try {
	                    // Replaces the whole model with the rows under "DATAS"; any parse error is
	                    // caught and logged, leaving whichever steps already ran in effect.
	                    currentModel = createModel((List) retMap.get("DATAS"));
	                    fillLeftList();
	                    leftListView.setAdapter(leftAdapter);
                        
                        fillRightList();
                        if(!"JQ".equals(tabType)){
                            rightListView.setAdapter(rightAdapter);
                        }else{
                            rightListView.setAdapter(jqAdapter);
                        }
	                    
	                    // Heights are recomputed after the adapters are set, because they are
	                    // measured from the new children.
	                    ListHeightUtil.setListViewHeightBasedOnChildren(leftListView);
	                    ListHeightUtil.setListViewHeightBasedOnChildren(rightListView);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Logger.logError(TAG, "1、解析行情数据出错=======> " + e.getMessage() + ";" + retMap);	                
	                }
	            } else {
	                Logger.logInfo(TAG, "1、请求行情数据出错=======> " + retMap);
	            }
	            break;
			}
			case 11003:
                if (msg.obj != null) {
                    Map retMap = (Map) msg.obj;
                    // The dialog appears only for a successful reply whose UPDATEFLG exists and is
                    // not "A"; a missing flag never reaches toString.
                    if (CommonUtils.isSuccess(retMap)
                        && MapUtil.hasKey(retMap, "UPDATEFLG") 
                        && !"A".equals(retMap.get("UPDATEFLG").toString())
                    ) {
                        showUpdateDialog(retMap);
                    }
                }
                break;
			case 11006:
			{
			    // Leaving sorted mode here makes the next load-more use the page task path rather
			    // than the offset request.
			    sortDesc = false;
	            currentModel.updateMarkets((List)msg.obj);
                fillLeftList();
                leftListView.setAdapter(leftAdapter);
                fillRightList();
                if(!"JQ".equals(tabType)){
	                rightListView.setAdapter(rightAdapter);
                }else{
	                rightListView.setAdapter(jqAdapter);
                }
	            break;
			}
			case 11007:
			{
				refreshLayout.finishRefresh();
				if(msg.obj != null){
	                // A sort push switches load-more to the offset request path.
	                sortDesc = true;
					List list = (List) msg.obj;
					// One DataRecord is reused below: each pass replaces its data and hands a
					// one-element list to updateMarkets before the next replace.
					DataRecord dataR = new DataRecord();
					// The first sort push builds the model from the list, sizes the lists and
					// starts the refresh timer; ready stays true afterwards, so later pushes only
					// apply updates.
					if(!ready){
						ready = true;
						currentModel = createModel(list);
	                    fillLeftList();
	                    leftListView.setAdapter(leftAdapter);
	                    
	                    fillRightList();
	                    if(!"JQ".equals(tabType)){
		                    rightListView.setAdapter(rightAdapter);
	                    }else{
	                    	rightListView.setAdapter(jqAdapter);
	                    }
	                    
	                    ListHeightUtil.setListViewHeightBasedOnChildren(leftListView);
	                    ListHeightUtil.setListViewHeightBasedOnChildren(rightListView);
	                    for (int i = 0; i < list.size(); i++) {
	                        List updatedEntity= new ArrayList();
	                        dataR.setData((Map) list.get(i));
	                        updatedEntity.add(dataR);
	                        currentModel.updateMarkets(updatedEntity);
	                    }
	                    startRefreshTimer();
					}else{
						for (int i = 0; i < list.size(); i++) {
	                        List updatedEntity= new ArrayList();
	                        dataR.setData((Map) list.get(i));
	                        updatedEntity.add(dataR);
	                        currentModel.updateMarkets(updatedEntity);
	                    }
					    
						fillLeftList();
						leftListView.setAdapter(leftAdapter);
	                    
	                    fillRightList();
	                    if(!"JQ".equals(tabType)){
		                    rightListView.setAdapter(rightAdapter);
	                    }else{
	                    	rightListView.setAdapter(jqAdapter);
	                    }
					}
				}else{
				    // A null payload only shows a toast; the spinner was already closed above.
				    ToastUtils.showToast(NewAtyQuotation.this, "数据为空");
				}
			    
			    break;
			}
		}
    }
	
	
	/**
	 * Handles pull gestures: a pull-down posts an empty message with a one-second delay, and a
	 * pull-up loads the next page.
	 */
	public final class PullListener implements PullToRefreshLayout.PullRefreshListener {
		final NewAtyQuotation activity = NewAtyQuotation.this;
		@Override
		public final void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			new PageChangeHandler(this).sendEmptyMessageDelayed(0, 1000);
		}

		@Override
		public final void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		    // Both branches move pageIndex forward first and move it back when the computed range
		    // is empty, so the index never passes the last page.
		    if(!sortDesc){	    
	            pageIndex++;
	            int[] range = PageRangeUtils.getRange(pageIndex, ATradeApp.pageSize, ATradeApp.pendingList.size());
	            // A range whose start is not below its end means no rows remain for this page.
	            if (range[0] >= range[1]) {
	                ToastUtils.showToast(NewAtyQuotation.this, "没有更多数据了");
	                pageIndex--;
	                refreshLayout.finishRefresh();
	            } else {
	                executor.execute( new QuotationListTask(pageIndex));
	            }
	            // Page count is a ceiling division; e.g. 25 pending items with pageSize 10 give
	            // (25+9)/10 = 3, shown as "2/3" on page 2.
	            pageIndicatorView.setText(pageIndex + "/" + (ATradeApp.pendingList.size() + ATradeApp.pageSize - 1) / ATradeApp.pageSize);
		    }else{
		        pageIndex++;
		        int[] range = PageRangeUtils.getRange(pageIndex, ATradeApp.pageSize, ATradeApp.pendingList.size());
	            if (range[0] >= range[1]) {
	                ToastUtils.showToast(NewAtyQuotation.this, "没有更多数据了");
	                pageIndex--;
	                refreshLayout.finishRefresh();
	            } else {
	                // In sorted mode the next request is addressed by the row offset of the new
	                // page instead of by its page number.
	                requestOffset = range[0];
	                new Thread(new OrderRetryRunnable(this)).start();
	            }
	            pageIndicatorView.setText(pageIndex + "/" + (ATradeApp.pendingList.size() + ATradeApp.pageSize - 1) / ATradeApp.pageSize);
		    }
		}
	}
	
	

    @Override
    protected final void buildMenuItems() {
    	// The receiver exists from here on; onStart registers it, so this method has to run before
    	// onStart.
    	receiver = new MessageBackReciver();
        
    	this.titleView.setText("行情");
        
    	leftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
        
        rightTitleMenu = (LinearLayout) findViewById(R.id.right_title_menu);
        // Sort columns are matched by the header's displayed text, so renaming a header in the
        // layout silently removes its tag and click handling.
        for (int i = 0; i < rightTitleMenu.getChildCount(); i++) {
            String tempStr = ((TextView)rightTitleMenu.getChildAt(i)).getText().toString();
            // The numeric tag on each header is handed to this activity's click handling; headers
            // with no tag get no listener and do nothing when tapped.
            if ("最新".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(1);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("涨跌".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(2);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("涨跌幅".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(3);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("成交量".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(14);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("开盘".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(4);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("最高".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(6);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("最低".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(7);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("订货量".equals(tempStr)) {
            	// 该列不排序
            } else if ("买价".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(9);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("买量".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(10);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("卖价".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(11);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("卖量".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(12);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            } else if ("均价".equals(tempStr)) {
            	// 该列不排序
            } else if ("昨结算".equals(tempStr) || "昨收".equals(tempStr)) {
            	((TextView)rightTitleMenu.getChildAt(i)).setTag(5);
            	((TextView)rightTitleMenu.getChildAt(i)).setOnClickListener(this);
            }
        }

        leftListView = (ListView) findViewById(R.id.left_container_listview);
        leftListView.setOnItemClickListener(this);

        rightListView = (ListView) findViewById(R.id.right_container_listview);
        rightListView.setOnItemClickListener(this);

        titleScrollView = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
        // Both scroll views post to the same handler as the data messages.
        titleScrollView.setHandler(handler);
        titleScrollView.setListener(createScrollListener());

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setPullRefreshListener(new PullListener());
        
        contentScrollView = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);
        contentScrollView.setHandler(handler);
        contentScrollView.setListener(createScrollListener());
        
        // 标题与内容两个横向滚动视图联动
        titleScrollView.setLinkedView(contentScrollView);
        // Linked both ways, so scrolling either the header row or the content moves the other.
        contentScrollView.setLinkedView(titleScrollView);

        pageIndicatorView = (TextView) findViewById(R.id.tv_page_info);
        // With nothing pending the indicator shows "1/1" rather than a zero page count.
        if(ATradeApp.pendingList.size() > 0){
            pageIndicatorView.setText(pageIndex + "/" + (ATradeApp.pendingList.size() + ATradeApp.pageSize - 1) / ATradeApp.pageSize);
        }else{
            pageIndicatorView.setText("1/1");
        }

        // The lists must exist before any handler message calls the fill methods, which add to
        // them.
        leftList = new ArrayList();
        rightList = new ArrayList();

        // Only one right adapter is created, and handleMessage later sets the one chosen by the
        // same tabType test, so tabType must not change after this point.
        if(!"JQ".equals(tabType)){
	        rightAdapter = new PriceRowAdapter(NewAtyQuotation.this, rightList);
        }else{
        	jqAdapter = new RightPriceAdapter(NewAtyQuotation.this, rightList);
        }
        leftAdapter = new LeftItemAdapter(NewAtyQuotation.this, leftList);
    }


	@Override
	public void onItemClick(AdapterView av, View convertView, int position, long id) {
		// Clicks before the first model arrives are ignored.
		if (currentModel == null) {
			return;
		}
		// Position is used directly as a market index; this holds for both lists because the left
		// list is the first markets in order and the right list holds all of them.
		EntyMarket enty = (EntyMarket)currentModel.getMarkets().get(position);
		
		Intent intent = new Intent(NewAtyQuotation.this, AtyTimesharingKLine.class);	
		
		// The chart screen reads its start position and the full id and name lists from the shared
		// tradeConfig, with phase and chart index reset to 0.
		ATradeApp.tradeConfig.setPhase(0);
		ATradeApp.tradeConfig.setCurrentIndex(position);
		ATradeApp.tradeConfig.setChartIndex(0);
		
		ATradeApp.tradeConfig.setWareIds(currentModel.getWareIds());
		ATradeApp.tradeConfig.setWareNames(currentModel.getWareNames());
		intent.putExtra("ListArray", enty);
		startActivity(intent);
	}
	
	/**
	 * Sorts broadcasts by action: live pushes go to a helper thread, sort pushes go to the handler
	 * as a sort message, and any other action closes the spinner and resubscribes.
	 */
	protected class MessageBackReciver extends BroadcastReceiver {
		final NewAtyQuotation activity = NewAtyQuotation.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			String socketMessag = intent.getAction();
			// When cacheEnabled is false the broadcast is logged and dropped, so those updates are
			// not shown later.
			if(ATradeApp.cacheEnabled){
				// --接收到正式行情实时数据
				if (socketMessag.equals("SOCKET_PUSH_DATA_ACTION")) {
					List listSerMaps = (List) intent.getSerializableExtra("message");
					Logger.logInfo(TAG, "UI层接收到行情推送记录数：listSerMaps.size()："+ listSerMaps.size());

					// Pushes arriving before a model exists, or carrying an empty list, are only
					// logged.
					if (currentModel != null && !ListUtil.isEmpty(listSerMaps)) {
	                    new MessageSendThread(this, listSerMaps).start();
					} else {
						Logger.logInfo(TAG, "2、还没初始化列表数据对象=====>" + currentModel);
					}
				// --接收到正式排序数据
				} else if (socketMessag.equals("com.quarilia.message_order_ACTION")) {
					List listSerMaps = (List) intent.getSerializableExtra("message");
					Logger.logInfo(TAG, "UI层接收到排序推送记录数：listSerMaps.size()："
							+ listSerMaps.size() + "!!!&&&&" + listSerMaps.toString());
					if (currentModel != null && !ListUtil.isEmpty(listSerMaps)) {
	                    // Sort data is handed to the handler so the model and views change on the
	                    // handler's thread.
	                    Message msg = handler.obtainMessage(11007);
	                    msg.obj = listSerMaps;
	                    msg.sendToTarget();
					} else {
						Logger.logInfo(TAG, "2、排序数据=====>" + currentModel);
					}
					Logger.logInfo(TAG, "2、排序数据=====>" + intent);
				} else {
					Logger.logInfo(TAG, "3、接受非正式数据=====>" + intent);
					refreshLayout.finishRefresh();
					// Resubscription is skipped while a load is already running.
					if(!isLoading){
						new Thread(new ResubscribeRunnable(this)).start();
					}
				}
			}else{
				Logger.logError(TAG, "正在滑动，接受数据但是不进行刷新界面");
			}
		}
	}

	@Override
	protected void onStart() {
		Logger.logInfo(TAG, "2、注册Receiver和绑定Service=====>" + "onStart");

		// Registration and binding here are undone in onStop, so the receiver only delivers while
		// the activity is started.
		broadcastManager.registerReceiver(receiver, intentFilter);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.logInfo(TAG, "2、解除Service绑定和注销Receiver=====>" + "onStop()");
		
		unbindService(serviceConnection);
		broadcastManager.unregisterReceiver(receiver);
		
		// Cancelled and cleared so a later stop sees null and skips them.
		if(refreshTimer != null){
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(refreshTask != null){
			refreshTask.cancel();
			refreshTask = null;
		}
		super.onStop();
	}

    /**
     * Header-row callbacks are ignored; sorting goes through the tagged header views set up in
     * buildMenuItems.
     */
    @Override
    public final void onHeaderClick(RowSelection rs) {

    }

	/**
	 * 根据布局类型返回布局资源
	 * @return 布局资源id
	 */
	@Override
	public final int getLayoutResId() {
		// tabType becomes "JQ" when the trade pattern says so and is not reset to empty anywhere
		// in this class.
		if("JQ".equals(com.quarilia.mit_atrade.trapattern.TradePattern.getType())){
			tabType = "JQ";
		}
		// The JQ layout is paired with RightPriceAdapter and the other with PriceRowAdapter, so
		// the layout and the adapter follow the same tabType.
		return "JQ".equals(tabType) ? R.layout.jq_layout_tab_view : R.layout.layout_tab_view;
	}

}
