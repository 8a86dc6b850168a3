/*
 * Dialog button handler that dismisses the dialog and then finishes the welcome activity.
 */
package com.quarilia.mit_atrade;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final AtyWelcome welcome;

	ExitDialogListener(AtyWelcome welcome) {
		this.welcome = welcome;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		welcome.finish();
	}

}
