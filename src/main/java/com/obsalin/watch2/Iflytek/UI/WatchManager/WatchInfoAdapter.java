/*
 * Shows WatchInfoItem rows in a RecyclerView. Each bind copies the item's icon, title and content
 * into the row, shows or hides the end arrow, and sets the item's listener as the row's click
 * handler. This way a click always goes to the item bound to that row at that moment.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;

import java.util.List;

/**
 * 手表资料列表：每行图标、标题、内容与行尾箭头，点击交给该项的监听
 */
public class WatchInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WatchInfoItem> list;

    public WatchInfoAdapter(List<WatchInfoItem> list) {
        this.list = list;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to update.
     */
    public void setDataSet(List<WatchInfoItem> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        WatchInfoItem item = list.get(position);
        // Icon id 0 clears the image so that a recycled row does not keep the previous item's
        // icon.
        if (item.getIconResId() != 0) {
            holder.ivIcon.setImageResource(item.getIconResId());
        } else {
            holder.ivIcon.setImageDrawable(null);
        }
        holder.tvTitle.setText(item.getTitle());
        holder.tvContent.setText(item.getContent());
        // INVISIBLE rather than GONE, so the arrow keeps its space in the layout.
        holder.ivEndImage.setVisibility(item.isEndImageExists() ? View.VISIBLE : View.INVISIBLE);
        // Set on every bind so that a recycled row drops the listener of the item it showed
        // before.
        holder.itemView.setOnClickListener(item.getListener());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivEndImage;

        ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);
        }
    }
}
