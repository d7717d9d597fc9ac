/*
 * Supplies the icon grid in ConfirmDialog: each RecyclerViewItem becomes a confirm_dialog_item
 * view showing that item's icon. An optional item-click listener is wired up when a view holder is
 * created. It reports the clicked view and its adapter position.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.DialogViewHolder> {

    /**
     * May be null. getItemCount then returns 0, so onBindViewHolder is never called.
     */
    private List<RecyclerViewItem> list;
    private Context context;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public DialogAdapter(Context context, List<RecyclerViewItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DialogViewHolder(LayoutInflater.from(context).inflate(R.layout.confirm_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        RecyclerViewItem item = list.get(position);
        holder.ivIcon.setImageResource(item.getIconResId());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * The listener is read when each holder is constructed, so it must be set before the
     * RecyclerView creates its views. Holders created earlier get no click handler.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class DialogViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;

        public DialogViewHolder(View view) {
            super(view);
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it stays correct after items
                        // move. It is RecyclerView.NO_POSITION (-1) if the item has been removed.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
        }
    }
}
