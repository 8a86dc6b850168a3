/*
 * Display-only adapter for the user's packages, with no click handling. It recycles rows through
 * convertView and a ViewHolder. It shows TAOCANNAME, CONTMONEY and FDATE from each row map when
 * MapUtil reports a value for them.
 */
package com.quarilia.mit_atrade.trapattern.nfxg.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.adapter.BaseListAdapter;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的套餐适配器
 */
public final class MyComboAdapter extends BaseListAdapter {

    /**
     * The Activity parameter type ensures the Activity cast in getView holds.
     */
    public MyComboAdapter(Activity context, ArrayList dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.xg_trade_combo_my_item, null);
            holder.taocanName = (TextView) convertView.findViewById(R.id.xg_combo_my_tv_taocanname);
            holder.contMoney = (TextView) convertView.findViewById(R.id.xg_combo_my_tv_contmoney);
            holder.fdate = (TextView) convertView.findViewById(R.id.xg_revoke_item_tv_fdate);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly by position; items must be maps, and their values must be
        // CharSequences for the setText casts.
        final Map<String, Object> map = (Map<String, Object>) dataList.get(position);
        if (map != null) {
            if (MapUtil.hasValue(map, "TAOCANNAME")) {
                holder.taocanName.setText((CharSequence) map.get("TAOCANNAME"));
            }
            if (MapUtil.hasValue(map, "CONTMONEY")) {
                holder.contMoney.setText((CharSequence) map.get("CONTMONEY"));
            }

            if (MapUtil.hasValue(map, "FDATE")) {
                holder.fdate.setText((CharSequence) map.get("FDATE"));
            }
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView taocanName;
        TextView contMoney;
        TextView fdate;
    }
}
