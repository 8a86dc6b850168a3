/*
 * Same builder as MessageDialog.Builder under another name; it adds no fields or behaviour.
 */
package com.quarilia.mit_atrade.commons.widget.dialog.alert;

import android.content.Context;

import com.quarilia.mit_atrade.commons.widget.dialog.MessageDialog;

/**
 * 提示对话框构造器，同MessageDialog.Builder
 */
public class AlertDialogBuilder extends MessageDialog.Builder {
	public AlertDialogBuilder(Context context) {
		super(context);
	}
}
