/*
 * Backs a RecyclerView of strings in which one position counts as selected: each row shows its
 * string and marks its check image as selected when its position equals selectPosition. Tapping a
 * row passes that row's adapter position to setSelectPosition, which stores it and redraws every
 * row, so the old choice and the new choice both update. Callers read the choice back with
 * getSelectPosition.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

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
 * 单选列表：点击一项即选中它，选中项显示勾选
 */
public class SelectSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<String> list;
    /**
     * Any int is accepted, including one outside the list such as -1; then no row shows as
     * selected.
     */
    private int selectPosition;

    public SelectSingleAdapter(Context context, List<String> list, int selectPosition) {
        this.context = context;
        this.list = list;
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Rebinds the whole list rather than only the two rows that changed, so both the old and
        // the new check update.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.tvTitle.setText(list.get(position));
        holder.ivSelected.setSelected(position == selectPosition);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never indexes into it.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivSelected;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            ivSelected = (ImageView) view.findViewById(R.id.iv_item_selected);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is not
                    // yet placed; that value is stored as is and clears the selection.
                    setSelectPosition(getAdapterPosition());
                }
            });
        }
    }
}
