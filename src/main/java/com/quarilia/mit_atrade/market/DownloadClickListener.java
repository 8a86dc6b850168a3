/*
 * Dialog button listener that closes the dialog, passes the params entry under "DOWNURL" to
 * ApkInstaller for installation, and then finishes the hosting activity.
 */
package com.quarilia.mit_atrade.market;

import android.content.DialogInterface;

import com.quarilia.mit_atrade.commons.util.ApkInstaller;

import java.util.Map;

/**
 * 点击安装包下载Dialog监听
 * */
final class DownloadClickListener implements DialogInterface.OnClickListener {
	private final MarketBaseActivity owner;
	private final Map params;

	DownloadClickListener(MarketBaseActivity owner, Map params) {
		this.owner = owner;
		this.params = params;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// params must hold a non-null DOWNURL value, otherwise toString throws here and the
		// activity is not finished.
		new ApkInstaller(owner.getActivity())
				.install(params.get("DOWNURL").toString());
		owner.getActivity().finish();
	}
}
