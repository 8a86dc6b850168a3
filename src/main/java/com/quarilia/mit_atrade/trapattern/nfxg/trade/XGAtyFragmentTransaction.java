/*
 * Builds the nfxg trade page as six lists on the base class, fills each through its own
 * ListLoadTask and NfxgRequestService call, and turns adapter clicks posted to the shared handler
 * into actions. Purchase, condition-order cancel, financing apply and bulk cancel each run an
 * ActionTask with the account parameters plus fields from the clicked row. Serial numbers checked
 * in the today-applications list collect in selected, which the footer button joins for
 * cancellation and loadLists clears.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.trade;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quarilia.mit_atrade.trapattern.AtyTradeBase;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;
import com.quarilia.mit_atrade.trapattern.common.task.ListLoadTask;
import com.quarilia.mit_atrade.trapattern.nfxg.NfxgRequestService;
import com.quarilia.mit_atrade.trapattern.nfxg.adapters.ComboDoAdapter;
import com.quarilia.mit_atrade.trapattern.nfxg.adapters.CondListAdapter;
import com.quarilia.mit_atrade.trapattern.nfxg.adapters.FinancialApplyAdapter;
import com.quarilia.mit_atrade.trapattern.nfxg.adapters.FinancialQueryAdapter;
import com.quarilia.mit_atrade.trapattern.nfxg.adapters.MyComboAdapter;
import com.quarilia.mit_atrade.trapattern.nfxg.adapters.TodayApplyAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * nfxg交易页面：套餐（购买）、我的套餐、条件单（撤销/查看）、融资申请、融资查询、当日申请（勾选后撤销）
 */
public class XGAtyFragmentTransaction extends AtyTradeBase {

	/**
	 * One service instance is shared by every load and action on this page.
	 */
	final NfxgRequestService service = new NfxgRequestService();

	ComboDoAdapter comboDoAdapter;
	MyComboAdapter myComboAdapter;
	CondListAdapter condListAdapter;
	FinancialApplyAdapter financialApplyAdapter;
	FinancialQueryAdapter financialQueryAdapter;
	TodayApplyAdapter todayApplyAdapter;

	/**
	 * 当日申请中勾选的申请编号（SERIALNO）
	 */
	final Set selected = new LinkedHashSet();

	/**
	 * A Handler built with no Looper uses the creating thread's, here the activity's UI thread, so
	 * handleAction can show dialogs directly.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleAction(msg);
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
		addList("套餐", comboDoAdapter = new ComboDoAdapter(this, new ArrayList(), handler));
		addList("我的套餐", myComboAdapter = new MyComboAdapter(this, new ArrayList()));
		addList("条件单", condListAdapter = new CondListAdapter(this, new ArrayList(), handler));
		addList("融资申请", financialApplyAdapter = new FinancialApplyAdapter(this, new ArrayList(), handler));
		addList("融资查询", financialQueryAdapter = new FinancialQueryAdapter(this, new ArrayList()));
		// This button becomes the footer of the today-applications list only.
		Button cancel = new Button(this);
		cancel.setText("撤销所选申请");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map params = account();
				// Serials are joined in the order they were checked: checking A1 and then A3 sends
				// "A1,A3".
				params.put("SERIALNO", TextUtils.join(",", selected));
				new ActionTask() {
					protected Map send() { return service.requestFn011038(params); }
				}.execute();
			}
		});
		addList("当日申请", todayApplyAdapter = new TodayApplyAdapter(this, new ArrayList(), handler)).addFooterView(cancel);
	}

	/**
	 * 列表的点击消息：10002 购买套餐，10004 条件单（未触发的撤销，其余查看），10008 融资申请，10010 当日申请勾选
	 */
	void handleAction(Message msg) {
		final Map params = account();
		switch (msg.what) {
		case 10002:
			// The purchase sends the account parameters plus the clicked row's TAOCANID.
			params.put("TAOCANID", ((Map) msg.obj).get("TAOCANID"));
			new ActionTask() {
				protected Map send() { return service.requestFn011003(params); }
			}.execute();
			break;
		case 10004:
			Map cond = (Map) msg.obj;
			// Only STATE "N" sends a cancel, carrying the serial, ware and date. Any other state
			// only opens a dialog showing the order's date, ware name and condition.
			if ("N".equals(cond.get("STATE"))) {
				params.put("SERIALNO", cond.get("SERIALNO"));
				params.put("WAREID", cond.get("WAREID"));
				params.put("FDATE", cond.get("FDATE"));
				new ActionTask() {
					protected Map send() { return service.requestFn011008(params); }
				}.execute();
			} else {
				new AlertDialog.Builder(this).setTitle("条件单 " + cond.get("SERIALNO"))
						.setMessage(cond.get("FDATE") + "\n" + cond.get("WARENAME") + " " + cond.get("CONDITION"))
						.setPositiveButton("确定", null).show();
			}
			break;
		case 10008:
			// This message carries its row as a DataRecord in the message's Bundle under "MAP",
			// not in obj.
			params.put("WAREID", ((DataRecord) msg.getData().getSerializable("MAP")).getData().get("WAREID"));
			new ActionTask() {
				protected Map send() { return service.requestFn011036(params); }
			}.execute();
			break;
		case 10010:
			// arg1 20002 adds the serial and any other value removes it; the set ignores a serial
			// that is already present.
			if (msg.arg1 == 20002)
				selected.add(msg.obj);
			else
				selected.remove(msg.obj);
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadLists() {
		// Each list loads in its own task and fills only its own adapter, so one failure does not
		// stop the others.
		new ListLoadTask(comboDoAdapter) {
			protected Map load() { return service.requestFn011001(account()); }
		}.execute();
		new ListLoadTask(myComboAdapter) {
			protected Map load() { return service.requestFn011002(account()); }
		}.execute();
		new ListLoadTask(condListAdapter) {
			protected Map load() { return service.requestFn011007(account()); }
		}.execute();
		new ListLoadTask(financialApplyAdapter) {
			protected Map load() { return service.requestFn011029(account()); }
		}.execute();
		new ListLoadTask(financialQueryAdapter) {
			protected Map load() { return service.requestFn011035(account()); }
		}.execute();
		// Cleared before the today list reloads, because the rows those serials were checked in
		// are about to be replaced.
		selected.clear();
		new ListLoadTask(todayApplyAdapter) {
			protected Map load() { return service.requestFn011037(account()); }

			@Override
			protected void onPostExecute(Map result) {
				// 行视图按位置缓存（含勾选状态），换列表前清掉
				todayApplyAdapter.clearCache();
				super.onPostExecute(result);
			}
		}.execute();
	}
}
