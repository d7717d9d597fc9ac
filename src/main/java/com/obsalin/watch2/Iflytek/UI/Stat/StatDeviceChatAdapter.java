/*
 * Binds the chat fragment's message list to rows that show the recognized text, the answer, and
 * the current watch's name and head image. The adapter keeps the list reference it was given, so
 * the fragment edits that list in place and calls notifyDataSetChanged instead of handing over a
 * new list. A timestamp header shows on the first row and wherever two consecutive messages lie
 * more than 300 create-time units apart.
 */
package com.obsalin.watch2.Iflytek.UI.Stat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Stat.DeviceChatInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

import java.util.List;

public class StatDeviceChatAdapter extends RecyclerView.Adapter<StatDeviceChatAdapter.ViewHolder> {

    private Context context;
    private List<DeviceChatInfo> deviceChatInfoList;

    public StatDeviceChatAdapter(Context context, List<DeviceChatInfo> deviceChatInfoList) {
        this.context = context;
        this.deviceChatInfoList = deviceChatInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because the RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.device_chat_msg_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceChatInfo deviceChatInfo = deviceChatInfoList.get(position);
        // Compares each row with the one above it, with the gap measured in getCreateTime's units.
        // For example, times 1000 and 1250 give a gap of 250, so the header is hidden; times 1000
        // and 1400 give 400, so the header shows.
        if (position > 0) {
            DeviceChatInfo lastChatInfo = deviceChatInfoList.get(position - 1);
            // Only show the time when it is far enough from the previous message
            if (deviceChatInfo.getCreateTime() - lastChatInfo.getCreateTime() > 300) {
                holder.tvMsgTime.setVisibility(View.VISIBLE);
                holder.tvMsgTime.setText(DateTimeUtils.getDate(deviceChatInfo.getCreateTime(), DateTimeUtils.DEFAULTFORMATLONG));
            } else {
                holder.tvMsgTime.setVisibility(View.VISIBLE);
                holder.tvMsgTime.setVisibility(View.GONE);
            }
        } else {
            // The first row has no predecessor, so it always shows its time.
            holder.tvMsgTime.setVisibility(View.VISIBLE);
            holder.tvMsgTime.setText(DateTimeUtils.getDate(deviceChatInfo.getCreateTime(), DateTimeUtils.DEFAULTFORMATLONG));
        }
        // The name and the image come from the currently selected watch, not from the message, so
        // every row shows the same sender.
        holder.tvWatchName.setText(AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getName());
        // Glide shows face_01 as the placeholder until the head image has loaded.
        Glide.with(context).load(AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getHeadImageUrl()).placeholder(R.drawable.face_01).into(holder.rivWatchHeadImage);
        holder.tvRaw.setText(deviceChatInfo.getRawText());
        holder.tvAnswer.setText(deviceChatInfo.getAnswerText());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return deviceChatInfoList == null ? 0 : deviceChatInfoList.size();
    }

    /**
     * Looks up the row's views once per holder, so each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMsgTime;
        TextView tvRaw;
        TextView tvAnswer;
        TextView tvWatchName;
        RoundImageView rivWatchHeadImage;

        public ViewHolder(View view) {
            super(view);
            tvMsgTime = (TextView) view.findViewById(R.id.tv_msg_time);
            tvWatchName = (TextView) view.findViewById(R.id.tv_watch_name);
            rivWatchHeadImage = (RoundImageView) view.findViewById(R.id.riv_watch_headimage);
            tvRaw = (TextView) view.findViewById(R.id.tv_raw_text);
            tvAnswer = (TextView) view.findViewById(R.id.tv_answer);
        }
    }


}
