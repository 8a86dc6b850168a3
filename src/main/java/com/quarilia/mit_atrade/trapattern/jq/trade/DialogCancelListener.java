/*
 * Handles the cancel button of the transfer dialog only by dismissing it, so no TransferTask
 * starts and selectedRecord keeps the row last opened.
 */
package com.quarilia.mit_atrade.trapattern.jq.trade;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	final PreOrdersFragment outer;
	
	DialogCancelListener(PreOrdersFragment fragment) {
		this.outer = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
