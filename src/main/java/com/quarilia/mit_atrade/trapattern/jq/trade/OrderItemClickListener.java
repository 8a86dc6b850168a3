/*
 * Opens the transfer dialog for a tapped detail row and records that row's index in
 * selectedPosition. A successful TransferTask later removes that row using this index.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class OrderItemClickListener implements AdapterView.OnItemClickListener {
	
	final PreOrdersFragment outer;
	
	OrderItemClickListener(PreOrdersFragment fragment) {
		this.outer = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Clicked positions are one ahead of detailList indexes, so position 1 maps to the first
		// record.
		final Map record = (Map) outer.detailList.get(position - 1);
		outer.selectedPosition = position - 1;
		outer.showTransferDialog(record);
	}
	
}
