/*
 * Turns ScheduleInfo items into list rows showing the time, the date or the repeat weekdays, the
 * content and an on/off switch image. The constructor reads the localized strings once: seven
 * weekday names for values 1 to 7, and the week and content labels, each joined to a colon as row
 * prefixes. The item and switch listeners are read when each ViewHolder is built, so they must be
 * set before rows are created. setDataSet only swaps the list, and the caller must notify the
 * adapter afterwards.
 */
package com.obsalin.watch2.Iflytek.UI.Schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日程列表Adapter
 * Package: com.obsalin.watch2.Iflytek.UI.Schedule
 */

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private Context context;
    private List<ScheduleInfo> list;
    private int resourceId;
    // 选定项
    private int selectedPosition = -1;
    // 列表项点击事件
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnImageViewClickListener onSwitchClickListener;

    /**
     * Both formatters use the default locale and, as SimpleDateFormat does by default, the device
     * time zone.
     */
    private SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Index 0 holds the name for weekday value 1, and index 6 the name for value 7.
     */
    private List<String> numberList;

    private String week;
    private String pauseMark;
    private String content;
    private String colon;

    private String datePrefix;
    private String contentPrefix;

    public ScheduleAdapter(Context context, List<ScheduleInfo> list, int resourceId) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;
        numberList = new ArrayList<>();
        numberList.add(context.getString(R.string.one));
        numberList.add(context.getString(R.string.two));
        numberList.add(context.getString(R.string.three));
        numberList.add(context.getString(R.string.four));
        numberList.add(context.getString(R.string.five));
        numberList.add(context.getString(R.string.six));
        numberList.add(context.getString(R.string.seven));

        week = context.getString(R.string.week);
        pauseMark = context.getString(R.string.pause_mark);
        content = context.getString(R.string.content);
        colon = context.getString(R.string.colon);

        // For example, the week label followed by the colon string. This prefix also serves in
        // onBindViewHolder to tell whether any day has been added yet.
        datePrefix = week.concat(colon);
        contentPrefix = content.concat(colon);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvDate;
        TextView tvContent;
        ImageView ivSwitch;
        ImageView ivEndImage;

        public ViewHolder(View view) {
            super(view);

            tvTime = view.findViewById(R.id.tv_item_time);
            tvDate = view.findViewById(R.id.tv_item_date);
            tvContent = view.findViewById(R.id.tv_item_content);
            ivSwitch = view.findViewById(R.id.tb_item_switch);
            ivEndImage = view.findViewById(R.id.iv_item_end_image);

            // The listeners are checked only when the holder is built. One set later never reaches
            // holders that already exist.
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // adapter is updating, and that value is passed on unchanged.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }

            if (onSwitchClickListener != null) {
                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwitchClickListener.onImageViewClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    public ScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        return new ScheduleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleAdapter.ViewHolder holder, int position) {

        ScheduleInfo scheduleInfo = list.get(position);

        String date = "";
        String time = "";
        if (scheduleInfo.getDateTime() != null) {
            // dateTime holds seconds and Date wants milliseconds. The 1000L makes the product a
            // long, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms. With no dateTime, both
            // texts stay empty.
            date = dateSDF.format(new Date(scheduleInfo.getDateTime() * 1000L));
            time = timeSDF.format(new Date(scheduleInfo.getDateTime() * 1000L));
        }

        // Repeating schedules show weekday names in place of the date. The time is shown in both
        // cases.
        if (scheduleInfo.getRepeat() == 1) {
            holder.tvTime.setText(time);
            List<Integer> weekIntList = scheduleInfo.getWeekIntList();

            String repeatResult = datePrefix;
            if (weekIntList != null && !weekIntList.isEmpty()) {
                // Example: [1, 3, 8] gives the prefix, then the first name, the pause mark and the
                // third name. 8 falls outside 1 to 7 and is skipped. A separator is added only
                // once the text differs from the bare prefix.
                for (Integer weekInt : weekIntList) {
                    if (weekInt > 0 && weekInt <= 7) {
                        if (! repeatResult.equals(datePrefix)) {
                            repeatResult += pauseMark;
                        }
                        repeatResult += numberList.get(weekInt - 1);
                    }
                }
            }

            holder.tvDate.setText(repeatResult);
        } else {
            holder.tvTime.setText(time);
            holder.tvDate.setText(date);
        }

        // An empty or null content still shows the content prefix alone.
        if (!TextUtils.isEmpty(scheduleInfo.getContent())) {
            holder.tvContent.setText(contentPrefix.concat(scheduleInfo.getContent()));
        } else {
            holder.tvContent.setText(contentPrefix);
        }

        // Status 1 shows the on image. Every other value shows the off image.
        if (scheduleInfo.getStatus() == 1) {
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        } else {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        }

        // Selection is set both ways because holders are reused for other positions.
        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (list == null) ? 0 : list.size();
    }

    // 获取对应位置的日程信息
    public ScheduleInfo getItem(int position) {
        // Returns null for a null or empty list. Otherwise list.get throws for a position out of
        // range, including -1.
        return (list == null || list.isEmpty()) ? null : list.get(position);
    }

    // 设置条目点击监听器
    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSwitchClickListener(RecyclerViewOnImageViewClickListener onSwitchClickListener) {
        this.onSwitchClickListener = onSwitchClickListener;
    }

    /**
     * Both the old and the new position are redrawn. The first call passes -1 as the old position.
     */
    public void setSelectedPosition(int selectedPosition) {
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setDataSet(List<ScheduleInfo> list) {
        // Only replaces the reference. The caller must notify the adapter, as refreshSchedule
        // does.
        this.list = list;
    }
}
