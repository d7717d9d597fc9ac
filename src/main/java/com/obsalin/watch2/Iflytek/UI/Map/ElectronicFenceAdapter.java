/*
 * Binds electronic fence records to list rows, each showing a name line, a reminder description, a
 * radius in metres and an on/off switch image. Label prefixes are built once in the constructor by
 * joining string resources with the colon resource. Row and switch click listeners are attached
 * when each ViewHolder is created, using whatever listener the adapter holds at that moment, and
 * they report the holder's adapter position back to the owner. setDataSet replaces the list, and
 * the caller must notify the change itself.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 电子围栏的列表的适配器
 */
public class ElectronicFenceAdapter extends RecyclerView.Adapter<ElectronicFenceAdapter.ViewHolder>
{
    private Context context;
    private List<ElectronicFenceInfo> list;
    /**
     * -1 means no row is selected. setSelectedPosition notifies both the old row and the new row.
     */
    private int selectedPosition = -1;
    private int resourceId;
    /**
     * Weekday names for days 1 to 7, stored at indices 0 to 6.
     */
    private List<String> numberList;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnImageViewClickListener onSwitchClickListener;
    private String name, namePrefix, rangePrefix, remindWay, remindWayPrefix, range, colon, pauseMark, weekPrefix;

    public ElectronicFenceAdapter(Context context, List<ElectronicFenceInfo> list, int resourceId)
    {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;

        //数字的加载
        numberList = new ArrayList<>();
        numberList.add(context.getString(R.string.one));
        numberList.add(context.getString(R.string.two));
        numberList.add(context.getString(R.string.three));
        numberList.add(context.getString(R.string.four));
        numberList.add(context.getString(R.string.five));
        numberList.add(context.getString(R.string.six));
        numberList.add(context.getString(R.string.seven));

        pauseMark = context.getString(R.string.pause_mark);
        colon = context.getString(R.string.colon);
        weekPrefix = context.getString(R.string.electronic_fence_week);

        name = context.getString(R.string.name);
        // Each prefix is the label resource followed by the colon resource; for example the name
        // label plus the colon, before the fence name.
        namePrefix = name.concat(colon);
        remindWay = context.getString(R.string.remind_way);
        remindWayPrefix = remindWay.concat(colon);
        range = context.getString(R.string.range);
        rangePrefix = range.concat(colon);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // A null or empty name still shows the bare name prefix, so the row never keeps text from
        // a recycled item.
        ElectronicFenceInfo item = list.get(position);
        String text;
        if (!TextUtils.isEmpty(item.getName()))
        {
            text = namePrefix.concat(item.getName());
            holder.tvName.setText(text);
        }
        else
        {
            holder.tvName.setText(namePrefix);
        }

        text = remindWayPrefix;
        // A space separates the prefix from the reminder text built by
        // getElectronicFenceRemindWayString.
        text = text + " " +getElectronicFenceRemindWayString(context, item);
        holder.tvRemindWay.setText(text);

        text = rangePrefix;
        // For a radius of 200 the text is the range prefix, then 200, then the metre string.
        text = text.concat(item.getRange() + context.getString(R.string.metre));//item.getRange()==电子围栏的半径。
        holder.tvRange.setText(text);

        //根据是否启用设置开关图片
        if (item.getEnable() == 1)
        {
            // Only enable equal to 1 shows the on image; any other value shows the off image.
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        }
        else
        {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public int getItemCount()
    {
        return list == null ? 0 : list.size();
    }

    public ElectronicFenceInfo getItem(int adapterPosition)
    {
        // Returns null for a null or empty list. Otherwise the position goes straight to List.get,
        // which throws if it is out of range.
        return list != null && !list.isEmpty() ? list.get(adapterPosition) : null;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSwitchClickListener(RecyclerViewOnImageViewClickListener onSwitchClickListener)
    {
        this.onSwitchClickListener = onSwitchClickListener;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        // The previous position is saved first so that both the row losing the selection and the
        // row gaining it are refreshed.
        int current = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(current);//刷新变化的item
        notifyItemChanged(selectedPosition);
    }

    public void setDataSet(List<ElectronicFenceInfo> list)
    {
        // Only swaps the reference. The caller must notify the adapter, as refreshElectronicFence
        // does with notifyDataSetChanged.
        this.list = list;
    }

    /**
     * Builds the reminder text from the fence type. Types 0 and 1 put the trigger time in front of
     * the not-enter or not-leave string, and types 2 and 3 use the enter or leave string alone.
     * Any other type leaves the text empty. Only type 0 adds a weekday list.
     */
    private String getElectronicFenceRemindWayString(Context context, ElectronicFenceInfo electronicFenceInfo)
    {
        List<String> numberList = new ArrayList<>();
        numberList.add(context.getString(R.string.one));
        numberList.add(context.getString(R.string.two));
        numberList.add(context.getString(R.string.three));
        numberList.add(context.getString(R.string.four));
        numberList.add(context.getString(R.string.five));
        numberList.add(context.getString(R.string.six));
        numberList.add(context.getString(R.string.seven));

        String text = "";
        //type为围栏类型：0未进入、1未外出、2进入、3外出
        if (electronicFenceInfo.getType() == 0)//未进入
        {
            text = text.concat(electronicFenceInfo.getTriggerTime() + context.getString(R.string.electronic_fence_not_enter));//触发时间
        }
        else if (electronicFenceInfo.getType() == 1)//未外出
        {
            text = text.concat(electronicFenceInfo.getTriggerTime() + context.getString(R.string.electronic_fence_not_leave));
        }
        else if (electronicFenceInfo.getType() == 2)//进入
        {
            text = text.concat(context.getString(R.string.electronic_fence_enter));
        }
        else if (electronicFenceInfo.getType() == 3)//外出
        {
            text = text.concat(context.getString(R.string.electronic_fence_leave));
        }

        if (electronicFenceInfo.getType() == 0)
        {
            //未进入时附加星期
            String week = context.getString(R.string.electronic_fence_week);
            String str = "";
            List<Integer> weekIntList = electronicFenceInfo.getWeekIntList();
            if (weekIntList != null && !weekIntList.isEmpty())
            {
                str = week;
                for (Integer integer : weekIntList)
                {
                    // Days outside 1 to 7 are skipped. The separator is added only once str has
                    // grown past the bare week prefix, so days [1, 3] give the week prefix, one,
                    // the pause mark, then three.
                    if (integer > 0 && integer <= 7)
                    {
                        if (!str.equals(week))
                        {
                            str = str.concat(context.getString(R.string.pause_mark));
                        }
                        str = str.concat(numberList.get(integer - 1));
                    }
                }
            }
            // With a null or empty day list, str stays empty and the text ends in a single space.
            text = text + " " + str;
        }
        return text;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvName, tvRemindWay, tvRange;
        ImageView ivSwitch, ivEndImage;

        public ViewHolder(View view)
        {
            super(view);
            tvName = view.findViewById(R.id.tv_item_name);
            tvRemindWay = view.findViewById(R.id.tv_item_remind_way);
            tvRange = view.findViewById(R.id.tv_item_range);
            ivSwitch = view.findViewById(R.id.tb_item_switch);
            ivEndImage = view.findViewById(R.id.iv_item_end_image);

            // Listeners are captured when the holder is built. Listeners set after the first
            // holders exist would not reach those rows.
            if (onItemClickListener != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // getAdapterPosition gives the row's current position and can be
                        // RecyclerView.NO_POSITION (-1) while the adapter is being updated.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }

            if (onSwitchClickListener != null)
            {
                ivSwitch.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSwitchClickListener.onImageViewClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }
}
