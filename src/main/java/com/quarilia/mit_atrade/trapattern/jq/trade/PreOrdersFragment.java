/*
 * Shows spot-trade order records in two lists: a paged pull-to-refresh detail list and a summary
 * list, with two image buttons switching between them. onCreate builds the handler and
 * QueryHelper, onCreateView looks up the views and calls init, and init wires adapters and
 * listeners before requesting page 1. PreOrdersHandler passes result Messages to
 * handleQueryResult, which fills detailList or summaryList. Tapping a detail row opens a transfer
 * dialog, and its confirm button runs TransferTask. A successful transfer removes that row and
 * calls init again to reload from the first page.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.activity.SessionFragment;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.NumberUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.widget.dialog.LoadingDialog;
import com.quarilia.mit_atrade.commons.widget.dialog.MessageDialog;
import com.quarilia.mit_atrade.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.mit_atrade.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.mit_atrade.trapattern.common.bean.TradeAccount;
import com.quarilia.mit_atrade.trapattern.common.task.ButtonTask;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.jq.TradeService;
import com.quarilia.mit_atrade.trapattern.jq.adapter.PreOrdersDetailAdapter;
import com.quarilia.mit_atrade.trapattern.jq.adapter.PreOrdersSummaryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 即期交易之未成交回报记录查询
 */
public final class PreOrdersFragment extends SessionFragment implements View.OnClickListener {

	/**
	 * The two detail image buttons, ibtnContPriceNum at 0 and ibtnBailMoneyLose at 1, refilled by
	 * init and handed to ButtonTask.resetButtons.
	 */
	View[] detailButtons;
	
	private Button btnContPriceNum;
	ImageButton ibtnContPriceNum;
	
	private Button btnBailMoneyLose;
	ImageButton ibtnBailMoneyLose;
	
	private RelativeLayout layoutOrdersDetail;
	ProgressBar progressDetail;
	PullToRefreshListView listOrdersDetail;
	private ImageButton ibtnOrdersDetail;
	
	/**
	 * Backing list of detailAdapter. init replaces it on every run, and handleQueryResult trims
	 * and extends it one page at a time.
	 */
	ArrayList detailList;
	PreOrdersDetailAdapter detailAdapter;
	
	/**
	 * The four summary image buttons in order: WareIdHoldLose, BHoldNumBuyAvgPrice,
	 * SHoldNumSalAvgPrice, BuySalNetNum.
	 */
	View[] holdButtons;
	
	private Button btnWareIdHoldLose;
	ImageButton ibtnWareIdHoldLose;
	
	private Button btnBHoldNumBuyAvgPrice;
	ImageButton ibtnBHoldNumBuyAvgPrice;
	
	private Button btnSHoldNumSalAvgPrice;
	ImageButton ibtnSHoldNumSalAvgPrice;
	
	private Button btnBuySalNetNum;
	ImageButton ibtnBuySalNetNum;
	
	private RelativeLayout layoutOrdersSummary;
	ProgressBar progressSummary;
	PullToRefreshListView listSummary;
	private ImageButton ibtnOrdersSummary;
	
	ArrayList summaryList;
	PreOrdersSummaryAdapter summaryAdapter;
	
	LoadingDialog progressDialog;
	
	/**
	 * Row last opened in the transfer dialog. PriceConfirmListener reads WAREID, CONTNO, CONTDATE
	 * and BUYORSAL from it.
	 */
	Map selectedRecord;
	
	Handler handler;
	
	int detailToggle;
	int holdToggle;
	/**
	 * In handleQueryResult, a positive value appends a page at the end and trims from the front.
	 * Zero or negative prepends the page and trims from the end.
	 */
	int direction = 1;
	/**
	 * Cleared whenever a detail page result (10009) arrives.
	 */
	boolean loading = false;
	/**
	 * Number of the detail page last requested. init restarts it at 1, and a successful but empty
	 * page steps it back by one.
	 */
	int pageNo = 0;
	/**
	 * Page count parsed from the MSG field of a detail result, compared with pageNo to spot the
	 * last page.
	 */
	int pageCount = 0;
	/**
	 * Row count of the last page, which is also the number of old rows dropped when that page is
	 * appended to a full list.
	 */
	int totalCount;
	/**
	 * Index in detailList of the row shown in the transfer dialog; TransferTask sets it to -1 once
	 * it removes that row.
	 */
	int selectedPosition;
	
	QueryHelper queryHelper;
	
	/**
	 * Pull-to-refresh callbacks for the detail list, registered by init.
	 */
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PreOrdersRefreshListener(this);
	
	/**
	 * 产生一个实例对象
	 */
	public static PreOrdersFragment newInstance() {
		PreOrdersFragment fragment = new PreOrdersFragment();
		
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * 处理查询结果消息
	 */
	void handleQueryResult(Message msg) {
		// Each case hides its progress bar before it looks at msg.obj, so a null or malformed
		// result still clears the spinner.
		switch (msg.what) {
		
		// 未成交回报记录列表合计信息加载完成
		case 10004:
			this.progressSummary.setVisibility(View.GONE);
			if(msg.obj != null) {
				try {
					Map result = (Map) msg.obj;
					if (CommonUtils.isSuccess(result)) {
						ArrayList data = (ArrayList) result.get("DATAS");
						// An empty DATAS leaves the previous summary rows in place. A missing
						// DATAS throws and is caught below.
						if (data.size() > 0) {
							summaryList.clear();
							summaryList.addAll(data);
							synchronized (summaryAdapter) {
								listSummary.getRefreshableView().requestLayout();
								summaryAdapter.notifyDataSetChanged();
							}
						}
					} else
						helper.handleResult(null, context, result, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		
		// 未成交回报记录列表明细信息加载完成
		case 10009:
			// Resetting loading, the buttons and the spinner comes before any parsing, so it takes
			// effect even when obj is null or parsing throws.
			loading = false;
			ButtonTask.resetButtons(detailButtons);
			progressDetail.setVisibility(View.GONE);
			if(msg.obj != null) {
				try {
					Map result = (Map) msg.obj;
					if (CommonUtils.isSuccess(result)) {
						ArrayList data = (ArrayList) result.get("DATAS");
						// A successful page with no records changes nothing except rolling pageNo
						// back by one.
						if (data.size() > 0) {
							if(MapUtil.containsKey(result, "MSG")) {
								// pageCount is refreshed only when MSG is present, otherwise it
								// keeps its earlier value.
								pageCount = NumberUtil.DecimalParser.normalize(NumberUtil.DecimalParser.parseNumber((result.get("MSG").toString())).intValue());
							}
							
							if(pageNo == pageCount)
								totalCount = data.size();
							
							// Page 1 replaces the whole list instead of extending it.
							if (pageNo == 1)
								detailList.clear();
							
							// 列表超过59条时先从另一端移除旧记录
							if (direction > 0) {
								// Example: with 60 rows and a 20-row middle page, the 20 oldest
								// rows go and 20 are appended, back to 60. On a 7-row last page, 7
								// go and 7 arrive.
								if (detailList.size() > 59) {
									if(pageNo == pageCount) {
										for(int i = 0; i < totalCount; ++i)
											detailList.remove(0);	
									} else {
										for(int i = 0; i < 20; ++i)
											detailList.remove(0);
									}
								}
								detailList.addAll(data);
							} else {
								// Prepending mirrors this: over 59 rows, 20 are removed from the
								// end before the page is inserted at the front.
								if (detailList.size() > 59)
									for (int i = 0; i < 20; ++i)
										detailList.remove(detailList.size() - 1);
								detailList.addAll(0, data);
							}
							synchronized (detailAdapter) {
								listOrdersDetail.getRefreshableView().requestLayout();
								detailAdapter.notifyDataSetChanged();
							}
						} else
							pageNo -= 1;
					} else
						helper.handleResult(null, context, result, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Called whatever the outcome, so the pull gesture always finishes.
			listOrdersDetail.onRefreshComplete();
			break;

		// 未成交回报记录列表明细信息已全部加载
		case 20001:
			// Only UI state is reset here; detailList, pageNo and loading stay as they were.
			ButtonTask.resetButtons(detailButtons);
			progressDetail.setVisibility(View.GONE);
			showToast("加载完毕");
			listOrdersDetail.onRefreshComplete();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 弹出转让对话框
	 */
	void showTransferDialog(Map record) {
		// Must be set before the dialog shows, because PriceConfirmListener reads the record
		// through this field when confirm is pressed.
		this.selectedRecord = record;
		
		MessageDialog.Builder builder = new MessageDialog.Builder(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.jq_trade_trans_dialog, null);
		EditText edtOwnerPrice = (EditText) layout.findViewById(R.id.edtOwnPri);
		// PRICE and NUM must be Strings, given the casts; they prefill fields the user can edit.
		edtOwnerPrice.setText(NumberUtil.DecimalParser.formatDecimal((String) record.get("PRICE")));
		
		TradeAccount account = ATradeApp.tradeConfig.getTrader(TradePattern.JQ);
		((TextView) layout.findViewById(R.id.textTradeId)).setText(account.getTraderId());
		((TextView) layout.findViewById(R.id.txtCode)).setText((CharSequence) record.get("WAREID"));
		TextView txtBusType = (TextView) layout.findViewById(R.id.txtType);
		// The label names the opposite side: a B record is offered as 卖转, anything else as 买转.
		// This matches the inverted BUYORSAL that PriceConfirmListener sends.
		if("B".equals(record.get("BUYORSAL")))
			txtBusType.setText("卖转");
		else
			txtBusType.setText("买转");
		EditText edtOwnerNum = (EditText) layout.findViewById(R.id.edtOwnNum);
		edtOwnerNum.setText(NumberUtil.DecimalParser.formatDecimal((String) record.get("NUM")));
		
		builder.setView(layout);
		builder.setDefaults();
		// The confirm listener gets the edit fields themselves, so it submits the values as edited
		// rather than the record's originals.
		builder.setPositiveButton("确定", new PriceConfirmListener(this, edtOwnerPrice, edtOwnerNum));
		builder.setNegativeButton("取消", new DialogCancelListener(this));
		builder.create().show();
	}
	
	@Override
	protected final void init() {
		// Runs only once onCreateView has set loaded and visible is true. It is also re-run after
		// a successful transfer, rebuilding lists, adapters and listeners.
		if(visible && loaded) {
			/** 未成交回报记录查询初始化 */
			// 第一步：隐藏未录入的组件
			this.ibtnContPriceNum.setVisibility(View.GONE);
			this.ibtnBailMoneyLose.setVisibility(View.GONE);
			// 第二步：展示加载中的组件
			this.layoutOrdersDetail.setVisibility(View.VISIBLE);
			this.progressDetail.setVisibility(View.VISIBLE);
			// 第三步：注册点击事件
			this.ibtnOrdersDetail.setOnClickListener(this);
			// 第四步：构造数据适配器
			this.detailList = new ArrayList();
			this.detailAdapter = new PreOrdersDetailAdapter(context, detailList);
			// 第五步：绑定数据适配器
			this.listOrdersDetail.setAdapter(detailAdapter);
			//第六步：动态加载数据监听
			this.listOrdersDetail.setMode(PullToRefreshBase.Mode.BOTH);
			this.listOrdersDetail.setOnRefreshListener(refreshListener);
			// 第七步：列表项点击监听
			this.listOrdersDetail.setOnItemClickListener(new OrderItemClickListener(this));
			this.detailToggle = 1;
			// 第八步：处理组件按钮
			if(detailButtons == null)
				detailButtons = new View[2];
			detailButtons[0] = this.ibtnContPriceNum;
			detailButtons[1] = this.ibtnBailMoneyLose;
			this.btnContPriceNum.setOnClickListener(new ContPriceNumClickListener(this));
			this.btnBailMoneyLose.setOnClickListener(new BailMoneyLoseClickListener(this));
			ButtonTask.resetButtons(detailButtons);
			
			/** 合计信息初始化 */
			// 第一步：隐藏未录入的组件
			this.ibtnWareIdHoldLose.setVisibility(View.GONE);
			this.ibtnBHoldNumBuyAvgPrice.setVisibility(View.GONE);
			this.ibtnSHoldNumSalAvgPrice.setVisibility(View.GONE);
			this.ibtnBuySalNetNum.setVisibility(View.GONE);
			// 第二步：隐藏加载中的组件
			this.layoutOrdersSummary.setVisibility(View.GONE);
			this.progressSummary.setVisibility(View.GONE);
			// 第三步：注册点击事件
			this.ibtnOrdersSummary.setOnClickListener(this);
			// 第四步：构造数据适配器
			this.summaryList = new ArrayList();
			this.summaryAdapter = new PreOrdersSummaryAdapter(context, summaryList);
			// 第五步：绑定数据适配器
			this.listSummary.setAdapter(summaryAdapter);
			// Unlike the detail list, which pulls at both ends, the summary list has
			// pull-to-refresh switched off.
			this.listSummary.setMode(PullToRefreshBase.Mode.DISABLED);
			this.holdToggle = 1;
			// 第六步：处理组件按钮
			if(holdButtons == null)
				holdButtons = new View[4];
			holdButtons[0] = this.ibtnWareIdHoldLose;
			holdButtons[1] = this.ibtnBHoldNumBuyAvgPrice;
			holdButtons[2] = this.ibtnSHoldNumSalAvgPrice;
			holdButtons[3] = this.ibtnBuySalNetNum;
			this.btnWareIdHoldLose.setOnClickListener(new WareIdHoldLoseClickListener(this));
			this.btnBHoldNumBuyAvgPrice.setOnClickListener(new BHoldNumClickListener(this));
			this.btnSHoldNumSalAvgPrice.setOnClickListener(new SHoldNumClickListener(this));
			this.btnBuySalNetNum.setOnClickListener(new BuySalNetNumClickListener(this));
			ButtonTask.resetButtons(detailButtons);
			
			/** ============================================= 以下是功能逻辑 ===================================================== */
			
			// 第一步：加载第一页数据
			this.pageNo = 0;
			// pageNo is zeroed and pre-incremented, so page 1 is requested, and its result
			// replaces detailList outright.
			this.queryHelper.setPageNo(++pageNo);
			this.queryHelper.refresh();
		}
	}
	
	@Override
	public final void onClick(View v) {
		// Each image button swaps the visible layout: the detail one reveals the summary, and the
		// summary one reveals the detail.
		switch(v.getId()) {
		
		case R.id.jq_trade_ibtn_orders_detail:
			this.layoutOrdersDetail.setVisibility(View.GONE);
			this.layoutOrdersSummary.setVisibility(View.VISIBLE);
			break;
			
		case R.id.jq_trade_ibtn_orders_summary:
			this.layoutOrdersDetail.setVisibility(View.VISIBLE);
			this.layoutOrdersSummary.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before QueryHelper, which receives it. Both must exist before
		// onCreateView calls init, since init calls queryHelper.
		this.handler = new PreOrdersHandler(this);
		this.queryHelper = new QueryHelper(this.handler);
		// Shown by PriceConfirmListener and dismissed in TransferTask.onPostExecute.
		this.progressDialog = LoadingDialog.create(context);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.jq_trade_pre_orders, container, false);
		
		this.btnContPriceNum = (Button) layout.findViewById(R.id.jq_trade_btn_cont_price_num);
		this.ibtnContPriceNum = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_cont_price_num);
		this.btnBailMoneyLose = (Button) layout.findViewById(R.id.jq_trade_btn_bail_money_lose);
		this.ibtnBailMoneyLose = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_bail_money_lose);
		this.layoutOrdersDetail = (RelativeLayout) layout.findViewById(R.id.jq_trade_pre_orders_detail);
		this.progressDetail = (ProgressBar) layout.findViewById(R.id.jq_trade_pbar_orders_detail);
		this.ibtnOrdersDetail = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_orders_detail);
		this.listOrdersDetail = (PullToRefreshListView) layout.findViewById(R.id.jq_trade_lview_pre_orders_detail);
		
		this.btnWareIdHoldLose = (Button) layout.findViewById(R.id.jq_trade_btn_ware_id_hold_lose);
		this.ibtnWareIdHoldLose = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_ware_id_hold_lose);
		this.btnBHoldNumBuyAvgPrice = (Button) layout.findViewById(R.id.jq_trade_btn_b_hold_num_buy_avg_price);
		this.ibtnBHoldNumBuyAvgPrice = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_b_hold_num_buy_avg_price);
		this.btnSHoldNumSalAvgPrice = (Button) layout.findViewById(R.id.jq_trade_btn_s_hold_num_sal_avg_price);
		this.ibtnSHoldNumSalAvgPrice = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_s_hold_num_sal_avg_price);
		this.btnBuySalNetNum = (Button) layout.findViewById(R.id.jq_trade_btn_buy_sal_net_num);
		this.ibtnBuySalNetNum = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_buy_sal_net_num);
		this.layoutOrdersSummary = (RelativeLayout) layout.findViewById(R.id.jq_trade_pre_orders_summary);
		this.progressSummary = (ProgressBar) layout.findViewById(R.id.jq_trade_pbar_orders_summary);
		this.ibtnOrdersSummary = (ImageButton) layout.findViewById(R.id.jq_trade_ibtn_orders_summary);
		this.listSummary = (PullToRefreshListView) layout.findViewById(R.id.jq_trade_lview_pre_orders_summary);

		// loaded is set only after every view field is assigned, because init dereferences them
		// all.
		this.loaded = true;
		this.init();
		
		return layout;
	}
	
	/**
	 * 转让AsyncTask
	 */
	final class TransferTask extends AsyncTask<Map<String, String>, Void, Map<String, String>> {
		
		@Override
		protected final Map<String, String> doInBackground(Map<String, String>... params) {
			// Runs off the main thread as AsyncTask's doInBackground; only params[0] is read.
			return buildTransRequest(params);
		}

		/**
		 * 构造并提交转让请求
		 */
		private Map buildTransRequest(Map<String, String>... params) {
			TradeService service = new TradeService();

			Map response = new HashMap();
			TradeAccount tradeAccount = ATradeApp.tradeConfig.getTrader(TradePattern.JQ);

			Map<String, String> request = new HashMap<String, String>();
			// Trader id and password come from the JQ trader account in ATradeApp.tradeConfig.
			request.put("TRADERID", tradeAccount.getTraderId());
			request.put("TRADEPWD", tradeAccount.getTradePwd());
			// Each of the six keys must be present and non-null in params[0]. toString is called
			// outside the try, so a missing key throws before any request is sent.
			request.put("WAREID", params[0].get("WAREID").toString());
			request.put("CONTNO", params[0].get("CONTNO").toString());
			request.put("CONTDATE", params[0].get("CONTDATE").toString());
			request.put("PRICE", params[0].get("PRICE").toString());
			request.put("NUM", params[0].get("NUM").toString());
			request.put("BUYORSAL", params[0].get("BUYORSAL").toString());
			try {
				// If the request throws, the empty map is returned and onPostExecute tells the
				// user the order failed.
				response = service.request(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected final void onPostExecute(Map result) {
			// Closed first, so the dialog goes away on every path, including a null result.
			progressDialog.dismiss();
			if (result != null) {
				try {
					if (CommonUtils.isResponseValid(result)) {
						if (CommonUtils.isSuccess(result)) {
							if (CommonUtils.hasMessage(result))
								showConfirmDialog(context, result.get("MSG").toString());
							else
								showConfirmDialog(context, "委托成功！");
							
							// Removing the row locally shows the change at once. init then
							// rebuilds the lists and requests page 1 again.
							if(selectedPosition != -1) {
								detailList.remove(selectedPosition);
								detailAdapter.notifyDataSetChanged();
								selectedPosition = -1;
								init();
							}
						} else {
							Logger.logError("FragmentPreOrders", "转让发生异常4");
							// A failed response without a message is only logged; the user sees
							// nothing.
							if (CommonUtils.hasMessage(result)) {
								showConfirmDialog(context, result.get("MSG").toString());
								helper.handleResult(null, context, result, true);
							}
						}
					} else {
						Logger.logError("FragmentPreOrders", "转让发生异常3");
						showConfirmDialog(context, "委托失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logError("FragmentPreOrders", "转让发生异常2");
				}
			} else
				Logger.logError("FragmentPreOrders", "转让发生异常1");
		}

	}
	
}
