/*
 * Binds condition-order rows to a list. Direction codes and state codes become Chinese labels, and
 * the state also sets the operate button's caption. Rows are recycled with a ViewHolder. Pressing
 * the operate button posts message 10004 with the row map to the handler, which must work out the
 * action from that map.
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
 * 条件单列表适配器
 */
public final class CondListAdapter extends BaseListAdapter {
    /**
     * Target for the operate-button messages posted from getView.
     */
    Handler handler;

    public CondListAdapter(Context context, ArrayList dataList, Handler handler) {
        super(context, dataList);
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // As in the other adapters, the context must be an Activity for this inflater cast.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.xg_trade_cond_list_item, null);
            holder.state = (TextView) convertView.findViewById(R.id.xg_cond_lv_item_state);
            holder.buyOrSal = (TextView) convertView.findViewById(R.id.xg_cond_lv_item_buyorsal);
            holder.wareName = (TextView) convertView.findViewById(R.id.xg_cond_lv_item_warename);
            holder.condition = (TextView) convertView.findViewById(R.id.xg_cond_lv_item_condition);
            holder.num = (TextView) convertView.findViewById(R.id.xg_cond_lv_item_num);
            holder.price = (TextView) convertView.findViewById(R.id.xg_cond_lv_item_price);
            holder.operate = (Button) convertView.findViewById(R.id.xg_cond_lv_item_operate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> map = (Map<String, Object>) dataList.get(position);
        if (map != null) {
            // "B" shows 买 and "S" shows 卖; any other code leaves the text view as it is.
            if (MapUtil.hasValue(map, "BUYORSAL")) {
                if ("B".equals(map.get("BUYORSAL"))) {
                    holder.buyOrSal.setText("买");
                } else if ("S".equals(map.get("BUYORSAL"))) {
                    holder.buyOrSal.setText("卖");
                }
            }
            // Both keys are required, and the two values are joined with no separator: name "ABC"
            // and id "600001" show as "ABC600001".
            if (MapUtil.hasValue(map, "WARENAME") && MapUtil.hasValue(map, "WAREID")) {
                holder.wareName.setText((String) map.get("WARENAME") + (String) map.get("WAREID"));
            }
            if (MapUtil.hasValue(map, "CONDITION")) {
                holder.condition.setText((CharSequence) map.get("CONDITION"));
            }
            if (MapUtil.hasValue(map, "NUM")) {
                holder.num.setText((CharSequence) map.get("NUM"));
            }
            if (MapUtil.hasValue(map, "PRICE")) {
                holder.price.setText((CharSequence) map.get("PRICE"));
            }
            // Each known state sets both views: "Y" gives 已成交 and 查看, "N" gives 未触发 and 撤销, "C"
            // gives 已撤销 and 查看. Any other value blanks the button caption and leaves the state
            // text unchanged.
            if (MapUtil.hasValue(map, "STATE")) {
                String operateText = "";
                // The STATE value must be a String; a value of another type fails this cast.
                if (((String) map.get("STATE")).equals("Y")) {
                    operateText = "查看";
                    holder.state.setText("已成交");
                } else if (((String) map.get("STATE")).equals("N")) {
                    operateText = "撤销";
                    holder.state.setText("未触发");
                } else if (((String) map.get("STATE")).equals("C")) {
                    operateText = "查看";
                    holder.state.setText("已撤销");
                }
                holder.operate.setText(operateText);
            }
            // The same message 10004 is sent for every state, so the receiver must read STATE from
            // the map to choose between showing the order and cancelling it.
            holder.operate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.obtainMessage(10004, map).sendToTarget();
                }
            });
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView state;
        TextView buyOrSal;
        TextView wareName;
        TextView condition;
        TextView num;
        TextView price;
        Button operate;
    }

}
