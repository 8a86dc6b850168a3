/*
 * Static helpers that switch every view in a list on or off, and that check an EditText for a
 * non-empty, non-"0" numeric entry.
 */
package com.quarilia.mit_atrade.commons.util.view;

import android.view.View;
import android.widget.EditText;

import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.List;

/**
 * 视图操作通用静态工具类
 */
public final class ViewUtils {
	/**
	 * 设置控件列表不可用
	 * 
	 * @param views 要设置不可用的控件列表
	 */
	public static void disableViews(List views) {
		// Each element is cast to View, so a list holding anything else fails with
		// ClassCastException.
		for (View view : (List<View>) views) {
			view.setEnabled(false);
		}
	}
	
	/**
	 * 设置控件列表可用
	 * 
	 * @param views 要设置可用的控件列表
	 */
	public static void enableViews(List views) {
		for (View view : (List<View>) views) {
			view.setEnabled(true);
		}
	}
	
	/**
	 * 查看输入框是否已经输入了有效数字
	 * 
	 * @param editText 要查看的输入框
	 * @return 有合法的数字返回true，否则返回false
	 */
	public static boolean isInputValid(EditText editText) {
		// Only the exact text "0" is rejected; "0.0" or "00" fall through to
		// DecimalParser.isNumeric.
		String inputText = editText.getText().toString().trim();
		return !"".equals(inputText) && !"0".equals(inputText)
				&& DecimalParser.isNumeric(inputText);
	}
}
