/*
 * Binds today's application rows, each with a selection checkbox. It keeps one inflated view per
 * position in a SparseArray and ignores convertView; clearCache drops all cached views. On every
 * call it rebinds the fields, tags the checkbox with the row's SERIALNO and attaches an
 * ItemCheckListener. Through that listener, selection changes reach the handler as message 10010,
 * carrying the serial number.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 当日申请列表适配器
 */
public final class TodayApplyAdapter extends BaseListAdapter {
    /**
     * Package-private so that ItemCheckListener can post selection messages through it.
     */
    Handler handler;
    private SparseArray viewCache = new SparseArray();

    public TodayApplyAdapter(Context context, ArrayList dataList, Handler handler) {
        super(context, dataList);
        this.handler = handler;
    }

    /** 清楚视图缓存 */
    public final void clearCache() {
        // Call this after the rows change. Otherwise each position gets back its first view,
        // including the checkbox's checked state, which getView never resets.
        viewCache.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View tmpView = null;

        // The cache is keyed by position only; convertView plays no part.
        if (viewCache.get(position) == null) {
            holder = new ViewHolder();
            tmpView = ((Activity) context).getLayoutInflater().inflate(R.layout.xg_financial_today_apply_for_list_item, null);

            holder.serialNo = (TextView) tmpView.findViewById(R.id.tv_serial_no);
            holder.date = (TextView) tmpView.findViewById(R.id.tv_date);
            holder.wareId = (TextView) tmpView.findViewById(R.id.tv_ware_id);
            holder.num = (TextView) tmpView.findViewById(R.id.tv_num);
            holder.moneyDays = (TextView) tmpView.findViewById(R.id.tv_money_days);
            holder.moneyRate = (TextView) tmpView.findViewById(R.id.tv_money_rate);

            holder.checkBox = (CheckBox) tmpView.findViewById(R.id.cb_selected);

            tmpView.setTag(holder);
            viewCache.put(position, tmpView);
        } else {
            tmpView = (View) viewCache.get(position);
            holder = (ViewHolder) tmpView.getTag();
        }

        final Map<String, Object> map = (Map<String, Object>) getItem(position);

        if (map != null) {
            if (MapUtil.hasValue(map, "SERIALNO")) {
                holder.serialNo.setText((CharSequence) map.get("SERIALNO"));
            }
            if (MapUtil.hasValue(map, "DATE")) {
                holder.date.setText((CharSequence) map.get("DATE"));
            }
            if (MapUtil.hasValue(map, "WAREID")) {
                holder.wareId.setText((CharSequence) map.get("WAREID"));
            }
            if (MapUtil.hasValue(map, "NUM")) {
                // NUM and MONEYDAYS use DecimalParser.formatDigits, while MONEYRATE below uses
                // format; each value must be a String for these casts.
                holder.num.setText(DecimalParser.formatDigits((String) map.get("NUM"), 2));
            }
            if (MapUtil.hasValue(map, "MONEYDAYS")) {
                holder.moneyDays.setText(DecimalParser.formatDigits((String) map.get("MONEYDAYS"), 2));
            }

            if (MapUtil.hasValue(map, "MONEYRATE")) {
                holder.moneyRate.setText(DecimalParser.format((String) map.get("MONEYRATE"), 2));
                // The formatted rate is read back and given a trailing "%".
                holder.moneyRate.setText(holder.moneyRate.getText() + "%");
            }

            // The tag is what ItemCheckListener sends as the message object, so the receiver
            // identifies the selected rows by SERIALNO.
            holder.checkBox.setTag(map.get("SERIALNO"));
            // Setting the listener does not fire it, and each bind replaces the previous listener
            // on the cached checkbox.
            holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this));
        }
        return tmpView;
    }

    private static final class ViewHolder {
        TextView serialNo;
        TextView date;
        TextView wareId;
        TextView num;
        TextView moneyDays;
        TextView moneyRate;

        CheckBox checkBox;
    }

}
