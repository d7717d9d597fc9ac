/*
 * Shows a selectable list of watch-bound contacts, each row with a head image, a type icon, a
 * name, a phone and a check box. Selection is stored twice. isCheckList has one flag per row for
 * binding, and selectList holds the chosen positions in click order. A row click flips both and
 * rebinds only that row. The caller may pass positions to preselect, and later reads either the
 * chosen WatchBindInfo items in list order or the raw positions.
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
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchContactAdapter extends RecyclerView.Adapter<WatchContactAdapter.ViewHolder>
{
    private Context context;
    private List<WatchBindInfo> list;

    /**
     * Parallel to list: entry i is true when row i is selected; its size is set once from list's
     * size at construction.
     */
    private List<Boolean> isCheckList;
    /**
     * Positions of the selected rows; this can be the caller's own list object, which the adapter
     * then adds to and removes from.
     */
    private List<Integer> selectList;

    public WatchContactAdapter(Context context, List<WatchBindInfo> list, List<Integer> selectList) {
        this.context = context;
        this.list = list;

        // init selectList
        if (selectList == null) {
            // A null argument means nothing is preselected.
            this.selectList = new ArrayList<>();
        } else {
            this.selectList = selectList;
        }

        // init isCheckList
        isCheckList = new ArrayList<>();
        for (WatchBindInfo item : list) {
            isCheckList.add(false);
        }
        // Every preselected position must lie in 0..list.size()-1, or set throws; it overwrites
        // the false put there by the loop above.
        for (Integer index : this.selectList) {
            isCheckList.set(index, true);
        }
    }

    public List<WatchBindInfo> getSelectList() {
        // Sorts selectList in place, so the result follows list order, not click order: clicking
        // rows 4 then 1 returns the items at 1 and 4. The sort also reorders what
        // getSelectPositionList returns.
        Collections.sort(selectList);
        List<WatchBindInfo> result = new ArrayList<>();
        for (Integer i : selectList) {
            result.add(list.get(i));
        }
        return result;
    }

    /**
     * Returns the live list, so later clicks change what the caller holds.
     */
    public List<Integer> getSelectPositionList() {
        return selectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.group_add_member_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        WatchBindInfo item = list.get(position);

        if(!TextUtils.isEmpty(item.getHeadImageUrl())){
            Glide.with(context).load(item.getHeadImageUrl()).placeholder(R.drawable.face_01).into(holder.rivContactHeadImage);
        } else {
            // With no URL, null is still loaded through Glide so the placeholder replaces any
            // image left in the recycled row from another contact.
            Glide.with(context).load((String) null).placeholder(R.drawable.face_01).into(holder.rivContactHeadImage);
        }

        // Only types 0 and 1 set an icon; any other value leaves the icon the recycled view showed
        // before.
        if (item.getType() == 0) {
            holder.ivContactType.setImageResource(R.drawable.group_member_type_app);
        } else if (item.getType() == 1) {
            holder.ivContactType.setImageResource(R.drawable.group_member_type_watch);
        }

        if (!TextUtils.isEmpty(item.getName())) {
            holder.tvContactName.setText(item.getName());
        } else {
            holder.tvContactName.setText("");
        }

        if (!TextUtils.isEmpty(item.getPhone())) {
            holder.tvContactPhone.setText(item.getPhone());
        } else {
            holder.tvContactPhone.setText("");
        }

        // The check state comes from isCheckList, not from the CheckBox, so recycled rows show the
        // right state.
        holder.cbContactSelect.setChecked(isCheckList.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        RoundImageView rivContactHeadImage;
        ImageView ivContactType;
        TextView tvContactName;
        TextView tvContactPhone;
        CheckBox cbContactSelect;

        public ViewHolder(View view) {
            super(view);

            rivContactHeadImage = (RoundImageView) view.findViewById(R.id.riv_contact_headimage);
            ivContactType = (ImageView) view.findViewById(R.id.iv_contact_type);
            tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
            tvContactPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
            cbContactSelect = (CheckBox) view.findViewById(R.id.cb_contact_select);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 when the holder is not bound; the range check
                    // ignores such clicks.
                    int index = getAdapterPosition();
                    if (index >= 0 && index < getItemCount()) {
                        if (isCheckList.get(index)) { // cancel select
                            isCheckList.set(index, false);
                            // indexOf boxes the row index and finds its slot, then remove(int)
                            // removes by slot; with selectList [4, 1], a click on row 1 finds slot
                            // 1 and leaves [4].
                            selectList.remove(selectList.indexOf(index));
                        } else { // select
                            isCheckList.set(index, true);
                            selectList.add(index);
                        }
                        // Rebinds just this row so its check box redraws.
                        notifyItemChanged(index);
                    }
                }
            });
        }
    }
}
