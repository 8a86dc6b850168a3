/*
 * Builds a title-less dialog in code that holds a spinner and a text line, with 16 dp of padding
 * around them. The text lives in one static field and is read at each show. As a result,
 * setMessage changes what every loading dialog shows next, including dialogs already created.
 */
package com.quarilia.mit_atrade.commons.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：进度圈和提示文字（提示文字为所有加载框共用）
 */
public class LoadingDialog extends Dialog {
	private static String message = "";
	private TextView messageView;

	/**
	 * Private, so instances come only from create, which sets messageView before show can use it.
	 */
	private LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static LoadingDialog create(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		dialog.messageView = new TextView(context);
		dialog.messageView.setPadding(pad, 0, 0, 0);
		root.addView(dialog.messageView);
		dialog.setContentView(root);
		return dialog;
	}

	public static void setMessage(String text) {
		message = text;
	}

	@Override
	public void show() {
		messageView.setText(message);
		super.show();
	}
}
