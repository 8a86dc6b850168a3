/*
 * Re-exports three generated R.styleable arrays; each field holds the same array reference as R,
 * not a copy.
 */
package com.quarilia.mit_atrade;

import com.quarilia.mit_atrade.E279.R;

/**
 * 自定义控件的属性集合（res/values/attrs.xml），控件按位置读取
 */
public final class AppStyles {

	public static final class Styleable {
		public static final int[] SlidingTab = R.styleable.SlidingTab;
		public static final int[] PagerSlidingTabStrip = R.styleable.PagerSlidingTabStrip;
		public static final int[] FlipImageView = R.styleable.FlipImageView;
	}
}
