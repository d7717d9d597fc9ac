/*
 * Binds StudyProgressInfo entries to study_progress_item rows, each showing a date, a progress
 * text and an arrow that appears only when the entry has answer statistics. The list is held by
 * reference: setDataSet replaces it and addDataSet extends it. Row taps are forwarded, with the
 * row's adapter position, to the listener set through setOnItemClickListener.
 */
package com.obsalin.watch2.Iflytek.UI.Study;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Study.StudyProgressInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

public class StudyProgressAdapter extends RecyclerView.Adapter<StudyProgressAdapter.ViewHolder> {

    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<StudyProgressInfo> list;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public StudyProgressAdapter(Context context, List<StudyProgressInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.study_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StudyProgressInfo item = list.get(position);
        // Empty date or progress values clear the view's text.
        if (!TextUtils.isEmpty(item.getStudyTime())) {
            holder.tvDate.setText(item.getStudyTime());
        } else {
            holder.tvDate.setText("");
        }

        if (!TextUtils.isEmpty(item.getComplete())) {
            // The progress line is the study_progress label followed directly by the completion
            // value; no separator is added here.
            String progress = context.getString(R.string.study_progress) + item.getComplete();
            holder.tvProgress.setText(progress);
        } else {
            holder.tvProgress.setText("");
        }

        if (item.getAnswerStatisticsInfo() == null) {
            // INVISIBLE keeps the arrow's space, so rows with and without statistics stay aligned.
            holder.ivRightArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.ivRightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public StudyProgressInfo getItem(int adapterPosition) {
        // Returns null for a null or empty list; an out-of-range position is not checked here.
        return list == null || list.isEmpty() ? null : list.get(adapterPosition);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDataSet(List<StudyProgressInfo> list) {
        // Replaces the reference without notifying the RecyclerView.
        this.list = list;
    }

    public void addDataSet(List<StudyProgressInfo> list) {
        // Appends into the list currently held, so a caller list shared with this adapter grows
        // too.
        this.list.addAll(list);
    }

    /**
     * Non-static inner class, so each click reads the adapter's current listener, including one
     * set after this holder was created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvProgress;
        ImageView ivRightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_item_date);
            tvProgress = (TextView) itemView.findViewById(R.id.tv_item_progress);
            ivRightArrow = (ImageView) itemView.findViewById(R.id.iv_arrow_right);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition is read at click time, so it reflects the row's
                        // current position.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
