/*
 * Binds WatchQuickSwitchItem objects to list rows, each with an icon, a title and a switch image.
 * The row and the switch each get their own click listener, taken from the item. The adapter reads
 * whatever list it was last given, either through the constructor or through setDataSet.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;

import java.util.List;

public class WatchQuickSwitchAdapter extends RecyclerView.Adapter<WatchQuickSwitchAdapter.ViewHolder> {
    private List<WatchQuickSwitchItem> list;

    public WatchQuickSwitchAdapter(List<WatchQuickSwitchItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_config_quick_switch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WatchQuickSwitchItem item = list.get(position);
        // A resource id of 0 skips the call, so a recycled row keeps the icon or title it showed
        // before.
        if (item.getIconResId() != 0) holder.ivIcon.setImageResource(item.getIconResId());
        if (item.getTitleResId() != 0) holder.tvTitle.setText(item.getTitleResId());
        // Only status 0 shows the off image; any other value shows the on image.
        if (item.getItemStatus() == 0) {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        } else {
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        }
        // Listeners are set on every bind so a recycled row never keeps the previous item's
        // handlers.
        holder.itemView.setOnClickListener(item.getListener());
        holder.ivSwitch.setOnClickListener(item.getSwitchListener());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public WatchQuickSwitchItem getItem(int position) {
        // Returns null for a null or empty list. An out-of-range position on a non-empty list
        // still throws from List.get.
        return list == null || list.isEmpty() ? null : list.get(position);
    }

    public void setDataSet(List<WatchQuickSwitchItem> dataSet) {
        this.list = dataSet;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon, ivSwitch;
        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
            ivSwitch = (ImageView) itemView.findViewById(R.id.iv_item_switch);
        }
    }
}
