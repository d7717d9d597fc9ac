/*
 * Binds a list of RecyclerViewItem into rows inflated from one layout given by the caller. It
 * fills whichever of the icon, title, content and end-image views that layout contains. Every row
 * reports the view type given in the constructor. setSelectedPosition marks one row selected and
 * rebinds all rows. Row clicks go to the optional item click listener with the adapter position.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;

import java.util.List;

/**
 * 通用列表的适配器：每项由 layoutResId 布局显示 RecyclerViewItem 的图标、标题、内容与行尾图标，
 * 选中项的视图处于 selected 状态
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied; a null list counts as empty.
     */
    private final List<RecyclerViewItem> list;
    private final int viewType;
    private final int layoutResId;
    /**
     * -1 means no row is selected, since no adapter position matches it.
     */
    private int selectedPosition = -1;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public RecyclerViewAdapter(Context context, List<RecyclerViewItem> list, int viewType, int layoutResId) {
        this.context = context;
        this.list = list;
        this.viewType = viewType;
        this.layoutResId = layoutResId;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind updates both the old and the new selected row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored, and every holder is inflated from layoutResId.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        RecyclerViewItem item = list.get(position);
        // Set on every bind because holders are reused across positions.
        holder.itemView.setSelected(position == selectedPosition);
        // Any of the four views may be absent from the layout, so each one is null-checked.
        if (holder.ivIcon != null) {
            // Icon id 0 means no icon; the image is cleared so a reused holder does not keep an
            // old one.
            if (item.getIconResId() != 0) {
                holder.ivIcon.setImageResource(item.getIconResId());
            } else {
                holder.ivIcon.setImageDrawable(null);
            }
        }
        if (holder.tvTitle != null) {
            holder.tvTitle.setText(item.getTitle());
        }
        if (holder.tvContent != null) {
            holder.tvContent.setText(item.getContent());
        }
        if (holder.ivEndImage != null) {
            // INVISIBLE rather than GONE keeps the space the image takes, whether it shows or not.
            holder.ivEndImage.setVisibility(item.isEndImageExists() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivEndImage;

        ItemViewHolder(View view) {
            super(view);
            // findViewById returns null for ids the layout lacks, which the bind step allows for.
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time, so it reflects where the row is now
                        // rather than where it was bound.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
