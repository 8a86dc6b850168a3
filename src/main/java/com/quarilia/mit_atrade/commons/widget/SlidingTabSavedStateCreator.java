/*
 * Parcelable creator that restores WidgetSlidingTab.SavedState from a parcel and allocates typed
 * SavedState arrays.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingTabSavedStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return new WidgetSlidingTab.SavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new WidgetSlidingTab.SavedState[size];
    }
}
