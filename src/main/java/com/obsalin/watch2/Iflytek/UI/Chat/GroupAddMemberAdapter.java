/*
 * Shows group members in a list with a checkbox on each row and lets the user toggle any number of
 * rows. Selection is kept in two forms: isCheckList holds one flag per row for binding, and
 * selectList holds the chosen row positions. A row click flips the flag, adds or removes the
 * position, then rebinds that row. getSelectList sorts the positions and maps them back to
 * members, so callers get members in list order. setDataSet replaces the members and empties both
 * selection records.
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
import com.obsalin.watch2.Iflytek.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAddMemberAdapter extends RecyclerView.Adapter<GroupAddMemberAdapter.ViewHolder> {

    private Context context;
    private List<GroupMemberInfo> list;
    /**
     * Positions of chosen rows, in tap order until getSelectList sorts them in place; it may be
     * the caller's own list, so both sides see the same changes.
     */
    private List<Integer> selectList;
    /**
     * One flag per row, index-aligned with list and read by onBindViewHolder; the click handler
     * keeps it in step with selectList.
     */
    private List<Boolean> isCheckList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivHeadImage;
        ImageView ivType;
        TextView tvName;
        TextView tvPhone;
        CheckBox cbSelect;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return NO_POSITION (-1) while the adapter is
                    // updating, and the range check drops such clicks before any list is indexed.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < getItemCount()) {
                        if (isCheckList.get(position)) {
                            isCheckList.set(position, false);
                            // indexOf finds the slot holding this position and remove(int) drops
                            // that slot; e.g. selectList [4, 1] and a tap on row 1 gives slot 1
                            // and leaves [4].
                            selectList.remove(selectList.indexOf(position));
                        } else {
                            isCheckList.set(position, true);
                            selectList.add(position);
                        }
                        // Only the rebind redraws the checkbox from isCheckList.
                        notifyItemChanged(position);
                    }
                }
            });
            rivHeadImage = (RoundImageView) view.findViewById(R.id.riv_contact_headimage);
            ivType = (ImageView) view.findViewById(R.id.iv_contact_type);
            tvName = (TextView) view.findViewById(R.id.tv_contact_name);
            tvPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_contact_select);
        }
    }

    /**
     * A given selectList must hold only positions below list.size(), or marking the flags throws;
     * null starts with nothing chosen.
     */
    public GroupAddMemberAdapter(Context context, List<GroupMemberInfo> list, List<Integer> selectList) {
        this.context = context;
        this.list = list;
        if (selectList == null) {
            this.selectList = new ArrayList<>();
        } else {
            this.selectList = selectList;
        }
        isCheckList = new ArrayList<>();
        for (GroupMemberInfo info : list) {
            isCheckList.add(false);
        }
        for (Integer integer : this.selectList) {
            isCheckList.set(integer, true);
        }
    }

    public List<GroupMemberInfo> getSelectList() {
        // Sorting changes selectList itself, so later reads of getSelectPositionList are
        // ascending; e.g. taps on row 3 then row 0 return the members at 0 then 3.
        Collections.sort(selectList);
        List<GroupMemberInfo> result = new ArrayList<>();
        for (Integer i : selectList) {
            result.add(list.get(i));
        }
        return result;
    }

    public List<Integer> getSelectPositionList() {
        // Hands back the live list, so a caller that changes it also changes the adapter's
        // selection without updating isCheckList.
        return selectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_add_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupMemberInfo groupMemberInfo = list.get(position);

        // headimage
        if (!TextUtils.isEmpty(groupMemberInfo.getHeadImageUrl())) {
            Glide.with(context).load(groupMemberInfo.getHeadImageUrl()).placeholder(R.drawable.face_01).into(holder.rivHeadImage);
        } else {
            // Members with no head image URL fall back to the first system image, and face_01
            // shows while either image loads.
            Glide.with(context).load(AppConstUI.SYSTEM_HEADIMAGE_URL[0]).placeholder(R.drawable.face_01).into(holder.rivHeadImage);
        }

        // type
        if (groupMemberInfo.getType() == 1) {
            holder.ivType.setImageResource(R.drawable.group_member_type_watch);
        } else {
            holder.ivType.setImageResource(R.drawable.group_member_type_app);
        }

        // name
        if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
            holder.tvName.setText(groupMemberInfo.getNickName());
        } else {
            // Clearing is needed because recycled holders still show the previous row's text.
            holder.tvName.setText("");
        }

        // phone
        if (!TextUtils.isEmpty(groupMemberInfo.getPhone())) {
            holder.tvPhone.setText(groupMemberInfo.getPhone());
        } else {
            holder.tvPhone.setText("");
        }

        // Set on every bind from the flag, so a recycled view never keeps another row's check
        // state.
        holder.cbSelect.setChecked(isCheckList.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps the backing list and clears the selection, since old row positions do not carry over.
     * No change is notified here.
     */
    public void setDataSet(List<GroupMemberInfo> list) {
        this.list = list;
        selectList.clear();
        // A fresh flag list sized to the new data keeps onBindViewHolder's index in range.
        isCheckList = new ArrayList<>();
        for (GroupMemberInfo info : list) {
            isCheckList.add(false);
        }
    }

}
