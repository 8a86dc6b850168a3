/*
 * A horizontally scrolling row of text tabs that mirrors a ViewPager's pages. setViewPager or
 * setViewPagerWithTextScaling installs the inner PageChangeListener on the pager and builds one
 * TextView per page in populateTabs. Page scrolling then drives scrollToChild. Page selection
 * drives updateSelectedTab, which swaps tab backgrounds and, in text-scaling mode, text size and
 * colour. Pager events are also passed on to externalPageListener. selectPreviousTab and
 * selectNextTab move the pager one page without animation. The saved state keeps only
 * currentPosition.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.mit_atrade.AppStyles;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.display.DisplayUtil;

import java.util.Locale;

/**
 * 小标签，包含子页面
 *
 */
public class WidgetPagerSlidingTabStrip extends HorizontalScrollView {

    // @formatter:off
    private static final int[] TEXT_ATTRS = {
        android.R.attr.textSize,
        android.R.attr.textColor
     };
    // @formatter:on

    ViewPager viewPager;
    /**
     * Gets every pager callback that the strip receives. Scroll-state and scroll events reach it
     * after the strip has handled them, and page selection reaches it before updateSelectedTab.
     */
    public ViewPager.OnPageChangeListener externalPageListener;
    private final PageChangeListener pageListener = new PageChangeListener();
    private LinearLayout          tabsContainer;

    /**
     * Updated by onPageScrolled and the select methods, and restored from SavedState.
     */
    int                            currentPosition     = 0;
    private int                    lastPosition        = 0;
    private int                    tabCount;
    private boolean                textScalingEnabled;

    /**
     * Read only in populateTabs. It chooses weighted params (true) or wrap-content params (false)
     * for the tabs built there.
     */
    private boolean                expandTabs          = true;
    private int                    scrollOffset        = 52;
    private int                    tabPadding          = 12;
    private int                    textSize            = 18;
    private int                    textColor           = 0xFFFFFFFF;
    private Typeface               typeface            = null;
    private int                    typefaceStyle       = Typeface.NORMAL;
    /**
     * Caches the last scroll target so that scrollToChild skips scrollTo calls that would change
     * nothing.
     */
    private int                    lastScrollX         = 0;

    private Locale                 locale;

    private int                    selectedPosition    = 0;
    private Drawable               selectedTabBackground;
    private Drawable               tabBackground;
    private LinearLayout.LayoutParams fixedTabParams;
    private LinearLayout.LayoutParams expandedTabParams;


    public WidgetPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public WidgetPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The built-in defaults are converted to pixels first, because the attribute reads below
        // return pixels and replace them when present. For example, 52dp at density 2 becomes
        // 104px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        tabPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

        // Index 0 is textSize and index 1 is textColor, in TEXT_ATTRS order.
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);
        a.recycle();

        // Indices in AppStyles.Styleable.PagerSlidingTabStrip: 0 is the selected background, 1 the
        // normal background, 8 the padding, 9 the scroll offset and 11 the expand flag.
        a = context.obtainStyledAttributes(attrs, AppStyles.Styleable.PagerSlidingTabStrip);
        tabBackground = a.getDrawable(1);
        selectedTabBackground = a.getDrawable(0);
        tabPadding = a.getDimensionPixelSize(8, tabPadding);
        expandTabs = a.getBoolean(11, expandTabs);
        scrollOffset = a.getDimensionPixelSize(9, scrollOffset);
        a.recycle();

        fixedTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on every tab shares the spare width equally among them.
        expandedTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the pager's current item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (externalPageListener != null) {
                externalPageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            // The offset is a fraction of the current tab's width. positionOffset 0.5 on a 200px
            // tab gives 100px. A pager with no pages has no tab to measure.
            if (tabCount != 0) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (externalPageListener != null) {
                externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public final void onPageSelected(int position) {
            if (externalPageListener != null) {
                externalPageListener.onPageSelected(position);
            }
            // Uses the pager's current item rather than the callback's position when restyling.
            updateSelectedTab(viewPager.getCurrentItem());
        }
    }

    /**
     * Scrolls so that the tab plus offset sits scrollOffset pixels from the left edge. For
     * example, a tab left of 300, offset 0, position 2 and scrollOffset 104 give 196. At position
     * 0 with offset 0 the strip goes flush to 0.
     */
    final void scrollToChild(int position, int offset) {
        if (tabCount != 0) {
            int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
            if (position > 0 || offset > 0) {
                newScrollX -= scrollOffset;
            }
            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }

    private void updateSelectedTab(int position) {
        // In scaling mode both branches apply the same lesser_font_size, so only the colour marks
        // the selected tab.
        if (textScalingEnabled) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                View tabView = tabsContainer.getChildAt(i);
                if (i == position) {
                    ((TextView) tabView).setTextSize(DisplayUtil.pxToSp(getContext().getResources()
                            .getDimension(R.dimen.lesser_font_size)));
                    ((TextView) tabView).setTextColor(getContext().getResources().getColor(R.color.tw_menu_high_light_color));
                } else {
                    ((TextView) tabView).setTextSize(DisplayUtil.pxToSp(getContext().getResources()
                            .getDimension(R.dimen.lesser_font_size)));
                    ((TextView) tabView).setTextColor(getContext().getResources().getColor(R.color.tw_menu_color));
                }

            }
        }
        // A new pager may have no pages, or fewer pages than the old selected index.
        if (selectedPosition < tabCount) {
            tabsContainer.getChildAt(selectedPosition).setBackgroundDrawable(tabBackground);
        }
        if (tabCount != 0) {
            // Assumes position is a valid tab index whenever any tabs exist.
            tabsContainer.getChildAt(position).setBackgroundDrawable(selectedTabBackground);
        }
        // Remembered so that the next call can put the normal background back on this tab.
        selectedPosition = position;

    }

    /**
     * Rebuilds all tabs from the adapter. Every page title must be non-null, because toString is
     * called on it. Styles are applied first and the selection last, so the selected background is
     * not overwritten.
     */
    private void populateTabs() {
        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; i++) {

            String title = viewPager.getAdapter().getPageTitle(i).toString();
            TextView tabView = new TextView(getContext());
            tabView.setText(title);
            tabView.setGravity(Gravity.CENTER);
            tabView.setSingleLine();
            tabView.setFocusable(true);
            tabView.setOnClickListener(new PagerTabClickListener(this, i));
            tabView.setPadding(tabPadding, 0, tabPadding, 0);
            tabsContainer.addView(tabView, i, expandTabs ? expandedTabParams : fixedTabParams);
        }
        // Gives every new tab the normal background and the text settings. updateSelectedTab below
        // then marks the current one.
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new PagerTabLayoutListener(this));
        updateSelectedTab(viewPager.getCurrentItem());
    }

    /**
     * Resets every tab's background to the normal drawable, which also clears any selected
     * background.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundDrawable(tabBackground);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(textColor);
            }
        }
    }

    public final void setTabTextColor(int color) {
        // The argument is a colour resource id, which is resolved here before every tab is
        // restyled.
        this.textColor = getResources().getColor(color);
        updateTabStyles();
    }

    public final void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The adapter must exist before tabs can be built; without one this throws
        // IllegalStateException.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Replaces the pager's single page-change listener. Other code should listen through
        // externalPageListener.
        pager.setOnPageChangeListener(pageListener);
        populateTabs();
    }

    /**
     * Returns false at the first tab. Otherwise it moves one page left without animation; for
     * example, currentPosition 3 becomes 2.
     */
    public final boolean selectPreviousTab() {
        boolean successful = true;
        int position = currentPosition;
        if (position == 0) {
            successful = false;
        } else {
            lastPosition = position;
            currentPosition = position - 1;
            scrollToChild(currentPosition, 0);
            viewPager.setCurrentItem(currentPosition, false);

        }
        return successful;
    }

    /**
     * Sets textScalingEnabled before populateTabs so that the first updateSelectedTab already
     * applies the colours. Nothing shown here turns it off again.
     */
    public final void setViewPagerWithTextScaling(ViewPager pager) {
        this.viewPager = pager;
        this.textScalingEnabled = true;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(pageListener);
        populateTabs();
    }

    public final boolean selectNextTab() {
        boolean successful = true;
        int position = currentPosition;
        // Reads the count from the adapter. This local hides the tabCount field.
        int tabCount = viewPager.getAdapter().getCount();
        // For example, with 5 pages and position 4 this returns false and nothing moves.
        if (position == tabCount - 1) {
            successful = false;
        } else {
            lastPosition = position;
            currentPosition = position + 1;
            scrollToChild(currentPosition, 0);
            viewPager.setCurrentItem(currentPosition, false);
        }
        return successful;
    }

    /**
     * Existing tabs keep their layout params, because expandTabs is only read when populateTabs
     * builds tabs.
     */
    public final void relayout() {
        this.expandTabs = true;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState that onSaveInstanceState returns.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the index is restored; the strip is not scrolled or restyled here.
        currentPosition = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = currentPosition;
        return savedState;
    }

    static class SavedState extends BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the order writeToParcel writes them.
         */
        SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        public static final Parcelable.Creator CREATOR = new PagerTabSavedStateCreator();
    }

}
