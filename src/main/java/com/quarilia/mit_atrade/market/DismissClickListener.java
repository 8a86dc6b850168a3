/*
 * Dialog button listener that closes the clicked dialog and does nothing else, whichever button
 * was pressed.
 */
package com.quarilia.mit_atrade.market;

import android.content.DialogInterface;

/**
 * 点击取消下载Dialog监听
 * */
final class DismissClickListener implements DialogInterface.OnClickListener {
	private final MarketBaseActivity owner;

	DismissClickListener(MarketBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
