/*
 * Handles the transfer dialog's buttons. On confirm it checks the edited price, builds a parameter
 * map from selectedRecord and the two fields, shows progressDialog and starts a TransferTask. Any
 * other button just dismisses the dialog.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quarilia.mit_atrade.commons.util.NumberUtil;

import java.util.HashMap;
import java.util.Map;

final class PriceConfirmListener implements DialogInterface.OnClickListener {
	
	final PreOrdersFragment outer;
	final EditText priceField;
	final EditText numField;
	
	PriceConfirmListener(PreOrdersFragment fragment, EditText priceField, EditText numField) {
		this.outer = fragment;
		this.priceField = priceField;
		this.numField = numField;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// With an invalid price only a toast appears, and this code does not dismiss the
			// dialog.
			if (NumberUtil.DecimalParser.isValidPrice(priceField.getText().toString())) {
				Map params = new HashMap();
				params.put("WAREID", outer.selectedRecord.get("WAREID"));
				params.put("CONTNO", outer.selectedRecord.get("CONTNO"));
				params.put("CONTDATE", outer.selectedRecord.get("CONTDATE"));
				params.put("PRICE", priceField.getText().toString());
				params.put("NUM", numField.getText().toString());
				// The side is inverted, B becoming S and anything else B, so the transfer takes
				// the opposite side of the order.
				if("B".equals(outer.selectedRecord.get("BUYORSAL")))
					params.put("BUYORSAL", "S");
				else
					params.put("BUYORSAL", "B");
				PreOrdersFragment.TransferTask task = outer.new TransferTask();
				outer.progressDialog.setTitle("操作已经提交");
				outer.progressDialog.setMessage("请稍候……");
				// Shown before execute; TransferTask.onPostExecute dismisses it.
				outer.progressDialog.show();
				task.execute(params);
				dialog.dismiss();
			} else
				outer.showToast("输入价格错误！");
		} else
			dialog.dismiss();
	}
}
