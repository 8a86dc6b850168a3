package com.quarilia.mit_atrade.market.activity.pullscrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字与右侧图标（排序箭头）一起居中显示的 TextView
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		// 有图标时文字靠右紧贴图标，再在 onDraw 中整体平移到中间
		setGravity(right != null ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Index 2 is the right drawable; the order is left, top, right, bottom.
		Drawable right = getCompoundDrawables()[2];
		if (right != null) {
			float bodyWidth = getPaint().measureText(getText().toString())
					+ right.getBounds().width() + getCompoundDrawablePadding();
			// Text and icon sit flush right, and moving left by half the spare width centres them.
			// E.g. inner width 200, body 120: shift left by 40.
			canvas.translate(-(getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
