/*
 * Builds a title-less dialog in code through Builder. The setters only store values. create then
 * lays out, top to bottom, the title, the message, the custom view and a row of buttons, leaving
 * out each part whose value is null. Each button passes the dialog and its BUTTON_POSITIVE or
 * BUTTON_NEGATIVE code to its listener; a button without a listener just dismisses the dialog.
 */
package com.quarilia.mit_atrade.commons.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 信息对话框：标题、消息或自定义视图，以及确定/取消按钮。
 * 按钮把对话框和 BUTTON_POSITIVE/BUTTON_NEGATIVE 交给监听器，由监听器决定是否关闭；没有监听器时直接关闭。
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		/**
		 * Alias of setContentView; both fill the same field, so the later call wins.
		 */
		public Builder setView(View view) {
			return setContentView(view);
		}

		/**
		 * 使用默认外观
		 */
		public Builder setDefaults() {
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call builds a new MessageDialog and a new layout from the builder's current fields.
		 */
		public Dialog create() {
			final MessageDialog dialog = new MessageDialog(context);
			// 16 dp in pixels; at density 2.0 this is 32 px, and the title's bottom gap of pad / 2
			// is 16 px.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setPadding(0, 0, 0, pad / 2);
				root.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				root.addView(messageView);
			}
			if (contentView != null) {
				// Weight 1 lets the custom view take the leftover height in the vertical layout.
				root.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			if (positiveText != null) {
				// Width 0 with weight 1 splits the row evenly; the positive button is added first,
				// so it sits on the left.
				buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			if (negativeText != null) {
				buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		private Button button(final Dialog dialog, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set, the dialog stays open until that listener dismisses
					// it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
