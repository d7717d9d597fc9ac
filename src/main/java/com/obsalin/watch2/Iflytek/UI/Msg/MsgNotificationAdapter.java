/*
 * Draws a mixed list of message and bind-request items in one row layout, choosing the fields by
 * each item's runtime class. In category mode a message row shows its category name with the title
 * as content; in message mode it shows only the title. A bind request shows pass and refuse
 * buttons only while unhandled, and otherwise shows its result in the time slot. Row taps and each
 * of the two buttons go to their own listener with the adapter position, so the host decides what
 * open, pass and refuse do.
 */
package com.obsalin.watch2.Iflytek.UI.Msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnButtonClickListener;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * 消息列表：MsgInfo 行显示分类（SHOW_TYPE_CATEGORY）或消息本身（SHOW_TYPE_MSG）、时间与未读红点；
 * BindRequestInfo 行显示申请人与手表，未处理时可同意或拒绝，已处理时显示结果
 */
public class MsgNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The show type is fixed for each adapter at construction and affects only MsgInfo rows.
     */
    public static final int SHOW_TYPE_CATEGORY = 0;
    public static final int SHOW_TYPE_MSG = 1;

    private final Context context;
    /**
     * Must hold only MsgInfo or BindRequestInfo; any other object reaches the BindRequestInfo cast
     * and throws.
     */
    private List<Object> list;
    private final int showType;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnButtonClickListener onPassClickListener;
    private RecyclerViewOnButtonClickListener onRefuseClickListener;

    public MsgNotificationAdapter(Context context, List<Object> list, int showType) {
        this.context = context;
        this.list = list;
        this.showType = showType;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter to redraw.
     */
    public void setDataSet(List<Object> list) {
        this.list = list;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPassClickListener(RecyclerViewOnButtonClickListener onPassClickListener) {
        this.onPassClickListener = onPassClickListener;
    }

    public void setOnRefuseClickListener(RecyclerViewOnButtonClickListener onRefuseClickListener) {
        this.onRefuseClickListener = onRefuseClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.msg_notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Object item = list.get(position);
        // Rows are recycled, so the buttons are hidden first and shown again only for an unhandled
        // request.
        holder.btnPass.setVisibility(View.GONE);
        holder.btnRefuse.setVisibility(View.GONE);
        if (item instanceof MsgInfo) {
            MsgInfo msgInfo = (MsgInfo) item;
            holder.tvTitle.setText(showType == SHOW_TYPE_CATEGORY ? getCategoryName(msgInfo.getCategory()) : msgInfo.getTitle());
            // Message mode clears the content so no text is left from a recycled row.
            holder.tvContent.setText(showType == SHOW_TYPE_CATEGORY ? msgInfo.getTitle() : "");
            holder.tvTime.setText(msgInfo.getTime());
            // INVISIBLE rather than GONE keeps the dot's space in the row either way.
            holder.ivRedDot.setVisibility(msgInfo.getState() == MsgInfo.MSG_STATE_UNREAD ? View.VISIBLE : View.INVISIBLE);
        } else {
            BindRequestInfo bindRequestInfo = (BindRequestInfo) item;
            holder.tvTitle.setText(R.string.bind_request);
            // bind_request_content is a format string filled with the user name, phone and watch
            // name, in that order.
            holder.tvContent.setText(String.format(context.getString(R.string.bind_request_content),
                    bindRequestInfo.getUserName(), bindRequestInfo.getPhone(), bindRequestInfo.getWatchName()));
            holder.tvTime.setText(bindRequestInfo.getTime());
            holder.ivRedDot.setVisibility(bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_UNHANDLED
                    ? View.VISIBLE : View.INVISIBLE);
            if (bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_UNHANDLED) {
                holder.btnPass.setVisibility(View.VISIBLE);
                holder.btnRefuse.setVisibility(View.VISIBLE);
            } else {
                // A handled request replaces the time just set with passed or refused; any state
                // other than passed reads as refused.
                holder.tvTime.setText(bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_PASSED
                        ? R.string.bind_request_passed : R.string.bind_request_refused);
            }
        }
    }

    private String getCategoryName(int category) {
        // Only SOS, short message and hardware have their own names; every other category, unknown
        // values included, shows as function.
        switch (category) {
            case MsgInfo.MSG_CATEGORY_SOS:
                return context.getString(R.string.msg_category_sos);
            case MsgInfo.MSG_CATEGORY_SHORT_MESSAGE:
                return context.getString(R.string.msg_category_short_message);
            case MsgInfo.MSG_CATEGORY_HARDWARE:
                return context.getString(R.string.msg_category_hardware);
            default:
                return context.getString(R.string.msg_category_function);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        ImageView ivRedDot;
        Button btnPass;
        Button btnRefuse;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            tvTime = (TextView) view.findViewById(R.id.tv_item_time);
            ivRedDot = (ImageView) view.findViewById(R.id.iv_red_dot);
            btnPass = (Button) view.findViewById(R.id.btn_pass);
            btnRefuse = (Button) view.findViewById(R.id.btn_refuse);
            // Taps on the row go to the item listener. The buttons have their own click handlers,
            // so a button tap goes to that button's listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            btnPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are read at click time and may be null. getAdapterPosition can
                    // return NO_POSITION (-1) during a data change.
                    if (onPassClickListener != null) {
                        onPassClickListener.onButtonClick(v, getAdapterPosition());
                    }
                }
            });
            btnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRefuseClickListener != null) {
                        onRefuseClickListener.onButtonClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
