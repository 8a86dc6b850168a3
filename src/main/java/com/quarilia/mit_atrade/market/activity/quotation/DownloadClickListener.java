/*
 * Dialog button handler for the upgrade prompt: it closes the dialog, passes the URL stored under
 * DOWNURL in the map to ApkInstaller.install, then finishes the activity.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.DialogInterface;

import com.quarilia.mit_atrade.commons.util.ApkInstaller;

import java.util.Map;

final class DownloadClickListener
        implements DialogInterface.OnClickListener
{
    final AtyQuotationBase activity;
    final Map params;
    
    DownloadClickListener(AtyQuotationBase base, Map map)
    {
        activity = base;
        params = map;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // A map without DOWNURL yields null here, and toString on it throws.
        new ApkInstaller(activity).install(params.get("DOWNURL").toString());
        activity.finish();
    }
}
