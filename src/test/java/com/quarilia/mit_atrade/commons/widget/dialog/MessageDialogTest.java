package com.quarilia.mit_atrade.commons.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PriceConfirmListener keeps the dialog open on a bad price: buttons pass their `which` and never close by themselves. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void buttonsReportWhichAndLeaveClosingToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] which = { 0 };
		MessageDialog.Builder builder = new MessageDialog.Builder(activity);
		builder.setTitle("信息提示");
		builder.setView(new View(activity));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int w) {
				which[0] = w;
			}
		});
		builder.setNegativeButton("取消", null);
		Dialog dialog = builder.create();
		dialog.show();
		View root = dialog.getWindow().getDecorView();

		findButton(root, "确定").performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
		assertTrue(dialog.isShowing());
		findButton(root, "取消").performClick();
		assertFalse(dialog.isShowing());
	}
}
