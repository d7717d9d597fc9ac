/*
 * Shows watches as rows with avatar, name and phone, and keeps a single row selected.
 * selectPosition is the only selection state. A row click moves it and rebinds the old and new
 * rows, and onBindViewHolder checks the box only on the row equal to it. The owning activity reads
 * getSelectPosition when the user confirms.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;

import java.util.List;

public class GroupChooseWatchAdapter extends RecyclerView.Adapter<GroupChooseWatchAdapter.ViewHolder> {

    private Context context;
    private List<WatchInfo> list;
    /**
     * Index of the chosen row; the constructor takes it without a range check, so the caller must
     * pass a value below list.size().
     */
    private int selectPosition;

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivWatchHeadImage;
        ImageView ivWatchType;
        TextView tvWatchName;
        TextView tvWatchPhone;
        CheckBox cbWatchSelect;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) during updates, so the range
                    // check ignores such clicks.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < getItemCount()) {
                        // Tapping the row already chosen does nothing, so the selection cannot be
                        // cleared.
                        if (position != selectPosition) {
                            // The old index is kept so both rows are rebound, the former to
                            // uncheck and the new to check; e.g. moving from 0 to 2 rebinds rows 0
                            // and 2.
                            int formerPosition = selectPosition;
                            selectPosition = position;
                            notifyItemChanged(formerPosition);
                            notifyItemChanged(selectPosition);
                        }
                    }
                }
            });
            rivWatchHeadImage = (RoundImageView) view.findViewById(R.id.riv_watch_headimage);
            ivWatchType = (ImageView) view.findViewById(R.id.iv_watch_type);
            tvWatchName = (TextView) view.findViewById(R.id.tv_watch_name);
            tvWatchPhone = (TextView) view.findViewById(R.id.tv_watch_phone);
            cbWatchSelect = (CheckBox) view.findViewById(R.id.cb_watch_select);
        }
    }

    public GroupChooseWatchAdapter(Context context, List<WatchInfo> list, int selectPosition) {
        this.context = context;
        this.list = list;
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_choose_watch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WatchInfo watchInfo = list.get(position);

        // avatar
        if (!TextUtils.isEmpty(watchInfo.getHeadImageUrl())) {
            Glide.with(context).load(watchInfo.getHeadImageUrl()).placeholder(R.drawable.face_01).into(holder.rivWatchHeadImage);
        } else {
            // Watches without a head image URL load the first system image, with face_01 shown
            // while loading.
            Glide.with(context).load(AppConstUI.SYSTEM_HEADIMAGE_URL[0]).placeholder(R.drawable.face_01).into(holder.rivWatchHeadImage);
        }

        // name
        if (!TextUtils.isEmpty(watchInfo.getName())) {
            holder.tvWatchName.setText(watchInfo.getName());
        } else {
            // Empty text is set explicitly because a recycled holder keeps the previous watch's
            // name.
            holder.tvWatchName.setText("");
        }

        // phone
        if (!TextUtils.isEmpty(watchInfo.getWatchPhoneNum())) {
            holder.tvWatchPhone.setText(watchInfo.getWatchPhoneNum());
        } else {
            // Reset for the same reason as the name, so no stale phone number shows.
            holder.tvWatchPhone.setText("");
        }

        // Derived from selectPosition on each bind, which is why notifying the two changed rows is
        // enough to move the check.
        holder.cbWatchSelect.setChecked(position == selectPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
