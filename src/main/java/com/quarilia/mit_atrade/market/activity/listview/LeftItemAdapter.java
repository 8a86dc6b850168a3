/*
 * Supplies the rows of a left-hand list, where each row shows an EntyMarket's primary text and
 * secondary text in two TextViews. getView inflates a row only when no recycled view is passed in.
 * It keeps the row's two TextViews in a LeftViewHolder stored as the view's tag, then fills them
 * from the item at that position.
 */
package com.quarilia.mit_atrade.market.activity.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;

import java.util.List;

/**
 * @ClassName: LeftItemAdapter
 * @Description: 左侧数据源
 */
public final class LeftItemAdapter extends BaseAdapter {

    private Context context;// 上下文
    /**
     * Raw list whose elements getView casts to EntyMarket, so any other element type fails there;
     * a null list counts as empty in getCount and getItem.
     */
    private List items;// 数据源

    // 构造方法
    public LeftItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LeftViewHolder holder = null;
        if (convertView == null) {
            holder = new LeftViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_left_item, null);
            holder.labelText = (TextView) convertView
                    .findViewById(R.id.left_container_textview0);
            holder.valueText = (TextView) convertView
                    .findViewById(R.id.left_container_textview1);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set with setTag above, so no lookups are repeated.
            holder = (LeftViewHolder) convertView.getTag();
        }
        holder.labelText
                .setText(((EntyMarket) items.get(position)).getPrimaryText());
        holder.valueText
                .setText(((EntyMarket) items.get(position)).getSecondaryText());
        return convertView;
    }

    /**
     *
     * @ClassName: LeftViewHolder
     * @Description: 用于存放view的类，提升效率
     */
    static final class LeftViewHolder {
        TextView labelText;// 标签
        TextView valueText;// 值
    }
}
