/*
 * Binds package ("taocan") rows to a list with a Submit button. Rows are recycled through the
 * convertView and ViewHolder pattern. Each text field is filled from the row map only when MapUtil
 * reports a value for its key. A Submit click posts message 10002 to the supplied handler, with
 * the row's own map as the message object.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 套餐操作适配器
 */
public final class ComboDoAdapter extends BaseListAdapter {
    /**
     * Receives the Submit messages; it must be bound to the thread that should handle them.
     */
    Handler handler;

    public ComboDoAdapter(Context context, ArrayList dataList, Handler handler) {
        super(context, dataList);
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // stored in the view's tag gives its child views without another lookup.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Context is cast to Activity to reach its layout inflater, so this adapter must be
            // built with an Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.xg_trade_combo_do_item, null);
            holder.timeLimit = (TextView) convertView.findViewById(R.id.xg_combo_do_tv_timelimit);
            holder.contMoney = (TextView) convertView.findViewById(R.id.xg_combo_do_tv_contmoney);
            holder.comm = (TextView) convertView.findViewById(R.id.xg_combo_do_tv_comm);
            holder.taocanName = (TextView) convertView.findViewById(R.id.xg_combo_do_tv_taocanname);
            holder.submit = (Button) convertView.findViewById(R.id.xg_combo_do_btn_submit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items must be maps, and each bound value must be a CharSequence, or the casts below
        // throw ClassCastException.
        final Map<String, Object> map = (Map<String, Object>) dataList.get(position);
        if (map != null) {
            if (MapUtil.hasValue(map, "TIMELIMIT")) {
                holder.timeLimit.setText((CharSequence) map.get("TIMELIMIT"));
            }
            if (MapUtil.hasValue(map, "CONTMONEY")) {
                holder.contMoney.setText((CharSequence) map.get("CONTMONEY"));
            }
            if (MapUtil.hasValue(map, "COMM")) {
                holder.comm.setText((CharSequence) map.get("COMM"));
            }
            if (MapUtil.hasValue(map, "TAOCANNAME")) {
                holder.taocanName.setText((CharSequence) map.get("TAOCANNAME"));
            }


            // A fresh listener is attached on every bind, replacing the one left by a recycled
            // row, so a click always sends the map of the row now shown.
            holder.submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.obtainMessage(10002, map).sendToTarget();
                }
            });
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView timeLimit;
        TextView contMoney;
        TextView comm;
        TextView taocanName;
        Button submit;
    }
}
