/*
 * Dialog button handler that closes the clicked dialog and does nothing else; the activity passed
 * in is kept in a field.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.DialogInterface;

final class DismissClickListener
        implements DialogInterface.OnClickListener
{
    final AtyQuotationBase activity;
    
    DismissClickListener(AtyQuotationBase base)
    {
        activity = base;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
