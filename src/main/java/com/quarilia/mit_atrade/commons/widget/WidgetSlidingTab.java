/*
 * A horizontally scrolling row of text tabs built from a string array rather than a pager.
 * setLabels creates one TextView per label and tags it with its index. selectPreviousTab and
 * selectNextTab move the selection one step: they disable the new tab and re-enable the previous
 * one, scroll the new tab into view and notify TabSelectedListener. scrollToTab also tells
 * TabEdgeListener whether the tab is first, last or in between. The selected and previous
 * positions are kept through SavedState.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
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
import com.quarilia.mit_atrade.commons.util.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WidgetSlidingTab extends HorizontalScrollView {

    public interface TabEdgeListener {
        public void onLastTab();

        public void onFirstTab();

        public void onMiddleTab();
    }

    public interface TabSelectedListener {
        public void onTabSelected(int pos);
    }

    private static final int[]    TEXT_ATTRS      = { android.R.attr.textSize, android.R.attr.textColor };

    /**
     * setLabels appends to this list and never clears it, so a call with 2 labels after one with 3
     * builds 5 tabs.
     */
    private ArrayList             tabLabels       = new ArrayList();
    private LinearLayout          tabsContainer;
    TabEdgeListener               tabEdgeListener;
    TabSelectedListener           tabSelectedListener;
    private SavedState            savedState;

    /**
     * Index of the selected tab, which updateTabEnabled keeps disabled.
     */
    int                           selectedPosition;
    /**
     * Index of the tab that was selected before. updateTabEnabled enables it again.
     */
    int                           previousPosition;
    int                           tabCount;

    private boolean               expandTabs      = true;
    /**
     * 0dp converts to 0px, and the same value serves both as the padding attribute's default and
     * as the scroll inset in scrollToTab.
     */
    private int                   tabPadding      = 0;

    private int                   tabBackgroundRes;
    private int                   textSize        = 18;
    private int                   textColor       = CommonUtils.DEFAULT_TEXT_COLOR;
    private Typeface              typeface        = null;
    private int                   typefaceStyle   = Typeface.NORMAL;
    private int                   scrollX         = 0;

    private Locale                locale;
    private LinearLayout.LayoutParams fixedTabParams;
    private LinearLayout.LayoutParams expandedTabParams;

    public WidgetSlidingTab(Context context) {
        this(context, null);
    }

    public WidgetSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedPosition = 0;
        previousPosition = 0;
        tabBackgroundRes = R.drawable.tab_content_bg;
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);
        a.recycle();
        // Indices in AppStyles.Styleable.SlidingTab: 0 is the padding, 1 the background resource
        // and 2 the expand flag.
        a = context.obtainStyledAttributes(attrs, AppStyles.Styleable.SlidingTab);
        tabBackgroundRes = a.getResourceId(1, tabBackgroundRes);
        expandTabs = a.getBoolean(2, expandTabs);
        tabPadding = a.getDimensionPixelSize(0, tabPadding);
        a.recycle();
        fixedTabParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 splits the row equally; for example, 3 tabs in 600px get 200px
        // each.
        expandedTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    /**
     * Scrolls so the tab starts tabPadding pixels from the left; the first tab scrolls flush to 0.
     * For example, a tab left of 400 with padding 0 gives 400.
     */
    private void scrollToTab(int position) {
        if (tabCount != 0) {
            int newScrollX = tabsContainer.getChildAt(position).getLeft() + 0;
            if (position > 0) {
                newScrollX -= tabPadding;
            }
            if (newScrollX != scrollX) {
                scrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
            // The edge callback fires on every call, even when the scroll does not change. With a
            // single tab only onFirstTab is called.
            if (tabEdgeListener != null) {
                if (position == 0) {
                    tabEdgeListener.onFirstTab();
                } else if (position == tabCount - 1) {
                    tabEdgeListener.onLastTab();
                } else {
                    tabEdgeListener.onMiddleTab();
                }
            }
        }
    }

    /**
     * The previous tab is enabled first, so when both indices are the same the selected tab still
     * ends up disabled.
     */
    final void updateTabEnabled() {
        View previousTabView = tabsContainer.getChildAt(previousPosition);
        previousTabView.setEnabled(true);
        tabsContainer.getChildAt(selectedPosition).setEnabled(false);
    }

    private void applyTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundRes);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(textColor);
                // Uppercases each label with the locale taken at construction.
                tab.setText(tab.getText().toString().toUpperCase(locale));
            }
        }
    }

    public final void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public final void setTabEdgeListener(TabEdgeListener tabEdgeListener) {
        this.tabEdgeListener = tabEdgeListener;
    }

    public final void setLabels(String[] allLabels) {
        for (int i = 0; i < allLabels.length; ++i) {
            tabLabels.add(allLabels[i]);
        }
        tabsContainer.removeAllViews();
        tabCount = tabLabels.size();
        for (int i = 0; i < tabCount; i++) {
            String title = (String) tabLabels.get(i);
            TextView tabView = new TextView(getContext());
            // 36 is raw pixels, not scaled by density, and tabPadding is not used here.
            tabView.setPadding(36, 0, 36, 0);
            tabView.setText(title);
            tabView.setGravity(Gravity.CENTER);
            tabView.setSingleLine();
            // The index is stored as the view's tag and read by SlidingTabClickListener.
            tabView.setTag(Integer.valueOf(i));
            tabView.setFocusable(true);
            tabView.setOnClickListener(new SlidingTabClickListener(this));
            tabsContainer.addView(tabView, i, expandTabs ? expandedTabParams : fixedTabParams);
        }
        applyTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new SlidingTabLayoutListener(this));
    }

    /**
     * For example, with selectedPosition 2 the previous position becomes 2 and the selection
     * becomes 1; at 0 it returns false.
     */
    public final boolean selectPreviousTab() {
        boolean successful = true;
        int newSelectedPos = selectedPosition;
        if (newSelectedPos == 0) {
            successful = false;
        } else {
            previousPosition = newSelectedPos;
            selectedPosition = newSelectedPos - 1;
            updateTabEnabled();
            scrollToTab(selectedPosition);
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedPosition);
            }
        }
        return successful;
    }

    /**
     * Returns false at the last label, or when there are no labels. Otherwise moves forward one,
     * like selectPreviousTab.
     */
    public final boolean selectNextTab() {
        boolean successful = true;
        int newSelectedPos = selectedPosition;
        // With 4 labels maxPos is 3, so the selection cannot move past index 3.
        int maxPos = tabLabels.size() - 1;
        if (newSelectedPos >= maxPos) {
            successful = false;
        } else {
            previousPosition = newSelectedPos;
            selectedPosition = newSelectedPos + 1;
            updateTabEnabled();
            scrollToTab(selectedPosition);
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedPosition);
            }
        }
        return successful;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state built by onSaveInstanceState. Its position field holds the selected
        // index and its previousPosition field holds the previous one.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedPosition = savedState.position;
        previousPosition = savedState.previousPosition;
        // Only the indices are restored; the tabs' enabled flags are not updated here.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = selectedPosition;
        savedState.previousPosition = previousPosition;
        this.savedState = savedState;
        return savedState;
    }

    static class SavedState extends BaseSavedState {

        int                                      position;
        int                                      previousPosition;
        public static final Parcelable.Creator CREATOR = new SlidingTabSavedStateCreator();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel writes: position first, then previousPosition.
            position = in.readInt();
            previousPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeInt(previousPosition);
        }

    }

}
