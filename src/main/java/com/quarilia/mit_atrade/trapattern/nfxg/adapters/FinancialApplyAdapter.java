/*
 * Binds financing application rows and lets the user apply on each one. Instead of recycling
 * convertView, it inflates one view per position and keeps it in a SparseArray, then rebinds that
 * view's data on each call. The row map is stored in the apply cell's tag, and an
 * ApplyClickListener turns a tap into message 10008 on this adapter's handler.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 融资申请列表适配器
 */
public final class FinancialApplyAdapter extends BaseListAdapter {
    /**
     * Package-private so that ApplyClickListener can post through it.
     */
    Handler handler;
    /**
     * Holds the inflated view for each position. No method in this class removes entries, so a
     * position keeps its first view for the adapter's whole life.
     */
    private SparseArray viewCache = new SparseArray();

    public FinancialApplyAdapter(Context context, ArrayList dataList, Handler handler) {
        super(context, dataList);
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View tmpView = null;
        // The convertView argument is ignored; whether a view exists is decided only by this
        // position's cache entry.
        if (viewCache.get(position) == null) {
            holder = new ViewHolder();
            tmpView = ((Activity) context).getLayoutInflater().inflate(R.layout.xg_trade_financial_apply_for_list_item, null);
            holder.wareName = (TextView) tmpView.findViewById(R.id.tv_ware_name);
            holder.wareId = (TextView) tmpView.findViewById(R.id.tv_ware_id);
            holder.num = (TextView) tmpView.findViewById(R.id.tv_num);
            holder.consultMarkVal = (TextView) tmpView.findViewById(R.id.tv_consulat_mark_val);
            holder.applyFor = (TextView) tmpView.findViewById(R.id.tv_apply_for);

            tmpView.setTag(holder);
            viewCache.put(position, tmpView);
        } else {
            tmpView = (View) viewCache.get(position);
            holder = (ViewHolder) tmpView.getTag();
        }

        // Items must be maps with String values for the numeric keys, because those values are
        // cast to String before DecimalParser.format.
        final Map<String, Object> map = (Map<String, Object>) getItem(position);

        if (map != null) {
            if (MapUtil.hasValue(map, "WAREID")) {
                holder.wareId.setText((CharSequence) map.get("WAREID"));
            }
            if (MapUtil.hasValue(map, "SWARENAME")) {
                holder.wareName.setText((CharSequence) map.get("SWARENAME"));
            }
            if (MapUtil.hasValue(map, "GOODSNUM")) {
                holder.num.setText(DecimalParser.format((String) map.get("GOODSNUM"), 2));
            }
            if (MapUtil.hasValue(map, "CONSULTMARKVAL")) {
                holder.consultMarkVal.setText(DecimalParser.format((String) map.get("CONSULTMARKVAL"), 2));
            }

            // The tag must be set before the click can happen, because ApplyClickListener reads
            // the map back from it.
            holder.applyFor.setTag(map);
            holder.applyFor.setOnClickListener(new ApplyClickListener(this));
        }
        return tmpView;
    }

    private static final class ViewHolder {
        TextView wareName;
        TextView wareId;
        TextView num;
        TextView consultMarkVal;
        TextView applyFor;
    }

}
