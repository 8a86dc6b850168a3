/*
 * Adds nothing to MessageDialog; its Builder inherits every setter, and create still builds a
 * MessageDialog holding the content view.
 */
package com.quarilia.mit_atrade.commons.widget.dialog;

import android.content.Context;

/**
 * 自定义内容的对话框（内容视图 + 按钮），构造方式同MessageDialog
 */
public class CustomDialog extends MessageDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder extends MessageDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
