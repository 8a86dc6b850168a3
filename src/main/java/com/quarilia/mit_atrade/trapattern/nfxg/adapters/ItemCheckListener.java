/*
 * Reports checkbox changes from TodayApplyAdapter rows. Each change posts message 10010 to the
 * adapter's handler. arg1 is 20002 when checked and 20003 when unchecked, and obj is the checkbox
 * tag, which holds the row's SERIALNO value. The listener also swaps the row's background between
 * the active and normal drawables.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.os.Message;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quarilia.mit_atrade.E279.R;

final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TodayApplyAdapter adapter;

    ItemCheckListener(final TodayApplyAdapter todayApplyAdapter) {
        adapter = todayApplyAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final Message message = adapter.handler.obtainMessage(10010);
        // The checkbox's grandparent must be a LinearLayout, because the background is set on it
        // through this cast; changing the row layout's nesting would make the cast throw.
        if (isChecked) {
            message.arg1 = 20002;
            ((LinearLayout) buttonView.getParent().getParent()).setBackgroundResource(R.drawable.bg_list_item_active);
            message.obj = buttonView.getTag();
        } else {
            message.arg1 = 20003;
            ((LinearLayout) buttonView.getParent().getParent()).setBackgroundResource(R.drawable.bg_list_item);
            message.obj = buttonView.getTag();
        }
        message.sendToTarget();
    }
}
