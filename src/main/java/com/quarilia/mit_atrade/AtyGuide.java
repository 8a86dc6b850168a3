/*
 * First-launch guide: a ViewPager shows one full-screen image per entry in guideImages, with a row
 * of clickable indicator images. The disabled indicator marks the current page. Page changes from
 * swiping or from indicator clicks all go through selectPage, which keeps currentPage, the
 * indicators and the enter button in step. GuideEnterListener reads currentPage to allow entry
 * only from the last page. When the "mBrand" preference is present, the guide is skipped and
 * AtyWelcome opens at once.
 */
package com.quarilia.mit_atrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.citicbank.cbframework.R;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;

import java.util.ArrayList;

public class AtyGuide extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Its length sets the page count, the indicator count and which page is last. The ll layout
	 * must have at least this many ImageView children.
	 */
	static final int[] guideImages = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher };

	/**
	 * ViewPager对象
	 */
	private ViewPager viewPager;
	/**
	 * ViewPager适配器
	 */
	private GuidePagerAdapter pagerAdapter;
	/**
	 * Views对象
	 */
	private ArrayList pageViews;
	/**
	 * 当前页面
	 */
	int currentPage;
	/**
	 * 指示符
	 */
	private ImageView[] indicators;
	/**
	 * 进入系统的按钮
	 */
	private LinearLayout enterButtonLayout;

	/**
	 * 跳转到指定页面
	 * 
	 * @param page
	 *            页面
	 */
	private void selectPage(int page) {
		// Out-of-range pages and the current page are ignored. For example, moving from 0 to 3
		// disables indicator 3, enables indicator 0, sets currentPage to 3 and shows the enter
		// button because 3 is the last of four.
		if (page >= 0 && page <= guideImages.length - 1 && currentPage != page) {
			indicators[page].setEnabled(false);
			indicators[currentPage].setEnabled(true);
			currentPage = page;
			// 滑到最后一个页面时，显示进入系统的按钮
			if (currentPage == guideImages.length - 1) {
				enterButtonLayout.setVisibility(View.VISIBLE);
			} else {
				enterButtonLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化所有页面对象
	 */
	private void initPages() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView currentView = new ImageView(this);
			currentView.setLayoutParams(mParams);
			currentView.setScaleType(ImageView.ScaleType.FIT_XY);
			currentView.setImageResource(guideImages[i]);
			pageViews.add(currentView);
		}

		// 设置ViewPager的适配器
		viewPager.setAdapter(pagerAdapter);

		// 将ViewPager注册一个事件监听侦听器
		viewPager.setOnPageChangeListener(this);

		// 初始化指示符
		initIndicators();
	}

	/**
	 * 初始化指示符
	 */
	private void initIndicators() {
		// Indicators are the existing children of the ll layout, not created here. Each child's
		// tag holds its index, which onClick reads back.
		LinearLayout group = (LinearLayout) findViewById(com.quarilia.mit_atrade.E279.R.id.ll);
		indicators = new ImageView[guideImages.length];

		for (int i = 0; i < guideImages.length; i++) {
			ImageView imageView = (ImageView) group.getChildAt(i);
			imageView.setEnabled(true);
			// 设置点击监听器事件
			imageView.setOnClickListener(this);
			// 传递参数
			imageView.setTag(i);
			indicators[i] = imageView;
		}

		// Page 0 starts as current, so its indicator starts disabled.
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
	}

	/**
	 * 指示符点击监听器对应的响应事件
	 */
	@Override
	public void onClick(View v) {
		// The tag is the Integer set in initIndicators. If the pager's change callback has already
		// reached selectPage, the second call here is a no-op because of the same-page check.
		int position = (Integer) v.getTag();
		if (position >= 0 && position < guideImages.length) {
			viewPager.setCurrentItem(position);
		}
		selectPage(position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.quarilia.mit_atrade.E279.R.layout.activity_guide);

		// 初始化
		pageViews = new ArrayList();
		// The adapter shares this list, so pages added later by initPages are the ones it shows.
		pagerAdapter = new GuidePagerAdapter(pageViews);
		viewPager = (ViewPager) findViewById(com.quarilia.mit_atrade.E279.R.id.viewpager);
		enterButtonLayout = (LinearLayout) findViewById(com.quarilia.mit_atrade.E279.R.id.enter_system);
		enterButtonLayout.setOnClickListener(new GuideEnterListener(this));

		// 非首次启动应用，直接进入欢迎页
		if (PreferenceUtils.getValue(this, "mBrand") != null) {
			Intent intent = new Intent();
			intent.setClass(this, AtyWelcome.class);
			this.startActivity(intent);
			this.finish();
		} else {
			// 初始化所有页面
			this.initPages();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 页面选中
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置页面指示符
		selectPage(position);
	}

	/**
	 * ViewPager引导适配器
	 */
	public final class GuidePagerAdapter extends PagerAdapter {
		private ArrayList views;

		public GuidePagerAdapter(ArrayList views) {
			this.views = views;
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) views.get(position));
		}

		@Override
		public final int getCount() {
			return views != null ? views.size() : 0;
		}

		/**
		 * The page view is added at index 0 and returned itself as the key, which is why
		 * isViewFromObject only needs an identity comparison.
		 */
		@Override
		public final Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((View) views.get(position), 0);
			return views.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

	}
}
