/*
 * RecyclerView adapter for chat messages. getItemViewType compares each message's sender id with
 * the current user's id, which picks the right-hand layout for the user's own messages and the
 * left-hand one for all others. onBindViewHolder fills the name, time, duration, unread dot and
 * head image. Each holder sends taps on its message content to the listener set through
 * setOnLayoutClickListener, with the row view and its adapter position.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnLayoutClickListener;

import java.util.List;

/**
 * 聊天消息列表：自己发的用右侧布局，别人发的用左侧布局；点语音条播放，未播放的显示红点
 */
public class ChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LEFT = 0;
    private static final int VIEW_TYPE_RIGHT = 1;

    private final Context context;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<ChatMsgInfo> list;
    private final int leftLayoutResId;
    private final int rightLayoutResId;
    private RecyclerViewOnLayoutClickListener onLayoutClickListener;

    public ChatMsgAdapter(Context context, List<ChatMsgInfo> list, int leftLayoutResId, int rightLayoutResId) {
        this.context = context;
        this.list = list;
        this.leftLayoutResId = leftLayoutResId;
        this.rightLayoutResId = rightLayoutResId;
    }

    /**
     * Only swaps the list; the caller must still notify the adapter.
     */
    public void setDataSet(List<ChatMsgInfo> list) {
        this.list = list;
    }

    public void setOnLayoutClickListener(RecyclerViewOnLayoutClickListener onLayoutClickListener) {
        this.onLayoutClickListener = onLayoutClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // When the current user's id is null, every message uses the left layout.
        String myId = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        return myId != null && myId.equals(list.get(position).getSenderId()) ? VIEW_TYPE_RIGHT : VIEW_TYPE_LEFT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_RIGHT ? rightLayoutResId : leftLayoutResId;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ChatMsgInfo item = list.get(position);
        holder.tvName.setText(item.getSenderName());
        holder.tvTime.setText(item.getTime());
        // The duration is followed by a double quote, so 5 is shown as 5".
        holder.tvDuration.setText(item.getDuration() + "\"");
        // The dot shows only for state 0 on messages from others, never on the user's own. GONE is
        // set every time because a recycled holder keeps the visibility from its last row.
        holder.ivUnread.setVisibility(item.getState() == 0 && getItemViewType(position) == VIEW_TYPE_LEFT
                ? View.VISIBLE : View.GONE);
        // Glide ties the load to the image view, so a recycled row's earlier request is replaced;
        // the default head image shows until the new one loads or when the URL is null.
        Glide.with(context).load(item.getSenderHeadImageUrl()).placeholder(R.drawable.headimage_default).into(holder.rivHeadImage);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Not static, so its click handler reads the adapter's current onLayoutClickListener at tap
     * time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivHeadImage;
        TextView tvName;
        TextView tvTime;
        TextView tvDuration;
        ImageView ivUnread;

        ViewHolder(final View view) {
            super(view);
            rivHeadImage = (RoundImageView) view.findViewById(R.id.riv_headimage);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            ivUnread = (ImageView) view.findViewById(R.id.iv_unread);
            view.findViewById(R.id.ll_msg_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLayoutClickListener != null) {
                        // The position is read at tap time, so it follows inserts and removals; it
                        // can be RecyclerView.NO_POSITION while the row is being removed.
                        onLayoutClickListener.onLayoutClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
