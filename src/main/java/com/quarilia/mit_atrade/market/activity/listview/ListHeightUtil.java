/*
 * Sets a ListView's layout height to the measured heights of all adapter rows plus the dividers
 * between them, and changes nothing when no adapter is set.
 */
package com.quarilia.mit_atrade.market.activity.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class ListHeightUtil {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if(listAdapter != null) {
			for (int i=0; i<listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// With n rows there are n-1 dividers: three rows of 40px with a 1px divider give 122,
			// and max keeps an empty adapter at 0.
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			
		}
	}

}
