/*
 * Supplies the rows of the watch-switching pop-up list: a fixed first row for binding a new watch,
 * then one row per watch from the watch manager model. Each watch row shows an avatar, a battery
 * icon and a name, and is marked selected when it is the current watch. The row count and the row
 * contents are both read from the model's list on every call, so the adapter keeps no copy of it.
 * A click on a row passes that row's bound WatchInfo to the listener given at construction, or
 * null for the first row.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.PopMenuAdapter;

import java.io.Serializable;
import java.util.List;

public class TitleAdapter extends PopMenuAdapter<TitleAdapter.ViewHolder> implements Serializable {

    private static final long serialVersionUID = -267692729894282666L;

    /**
     * Receives each row click; if it is null, clicks do nothing.
     */
    private final OnWatchClickListener onWatchClickListener;
    /**
     * Used only as the Glide context for loading avatars.
     */
    private final Context context;

    public TitleAdapter(Context context, OnWatchClickListener onWatchClickListener) {
        this.onWatchClickListener = onWatchClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout, so each bind must reset every view it touches on a
        // recycled holder.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_device_pop_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //第一个是添加手表的。
        if (position == 0) {
            // Null marks this as the add row; the click handler passes it on, and TitlePopMenu
            // starts the bind flow when it gets null.
            holder.watchInfo = null;
            holder.ivIcon.setImageResource(R.drawable.add);
            holder.ivBattery.setVisibility(View.INVISIBLE);
            holder.tvName.setText(R.string.bind_watch);
            // The add row gets a fixed colour, while data rows restore the holder's saved default,
            // because a recycled view keeps the colour it was last given.
            holder.tvName.setTextColor(Color.parseColor("#1ac8e9"));
            holder.ivNotification.setVisibility(View.INVISIBLE);
            // A recycled holder may have been the selected watch, so the flag is cleared
            // explicitly.
            holder.itemView.setSelected(false);
        } else {
            List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
            if (watchInfoList == null) return;

            // Positions are shifted by one for the add row: with three watches, position 2 binds
            // list index 1.
            holder.watchInfo = watchInfoList.get(position - 1);
            if (holder.watchInfo == null) return;

            //加载头像图片
            if (!TextUtils.isEmpty(holder.watchInfo.getHeadImageUrl())) {
                // The default avatar is shown while loading and also if loading fails.
                Glide.with(context).
                        load(holder.watchInfo.getHeadImageUrl()).
                        placeholder(R.drawable.headimage_default).
                        error(R.drawable.headimage_default).
                        placeholder(R.drawable.headimage_default).into(holder.ivIcon);
            } else {
                // With no avatar URL, the first system avatar address is loaded instead.
                Glide.with(context).
                        load(AppConstUI.SYSTEM_HEADIMAGE_URL[0]).
                        placeholder(R.drawable.headimage_default).
                        error(R.drawable.headimage_default).
                        placeholder(R.drawable.headimage_default).into(holder.ivIcon);
            }

            //电量
            holder.ivBattery.setVisibility(View.VISIBLE);
            int electricity = holder.watchInfo.getElectricity();
            // Electricity is used directly as an index into the icon array, e.g. 2 shows
            // ARRAY_ELECTRICITY[2]; a value outside the array keeps whatever icon the recycled
            // view had.
            if (electricity >= 0 && electricity < MainActivity.ARRAY_ELECTRICITY.length) {
                holder.ivBattery.setImageResource(MainActivity.ARRAY_ELECTRICITY[electricity]);
            }

            //名字
            holder.tvName.setTextColor(holder.defaultNameColors);
            // An empty or null name clears the text, so a recycled row never shows a stale name.
            if (TextUtils.isEmpty(holder.watchInfo.getName())) {
                holder.tvName.setText("");
            } else {
                holder.tvName.setText(holder.watchInfo.getName());
            }

            //如果是当前手表，高亮。
            String selectWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            // The row is checked against the model's current watch id on every bind, so the
            // highlight follows a change once the list is bound again.
            if (selectWatchId != null && selectWatchId.equals(holder.watchInfo.getId())) {
                                holder.itemView.setSelected(true);
            } else {
                                holder.itemView.setSelected(false);
            }
        }

        // The listener reads holder.watchInfo at click time, so it gets the watch from the latest
        // bind of this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWatchClickListener != null) {
                    onWatchClickListener.onWatchClick(holder.watchInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
        // One extra row for the add entry; a null list still gives a count of 1, showing only that
        // row.
        return  ( watchInfoList == null ? 0 : watchInfoList.size() )+ 1;
    }

    /**
     * TitlePopMenu implements this; a null argument means the add row was clicked.
     */
    public interface OnWatchClickListener {
        /**
         * 当手表被点击时回调
         *
         * @param watchInfo WatchInfo
         */
        void onWatchClick(WatchInfo watchInfo);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        ImageView ivBattery;
        TextView tvName;
        ImageView ivNotification;
        ColorStateList defaultNameColors;

        //添加手表一项为null
               WatchInfo watchInfo;

        public ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            ivBattery = (ImageView) view.findViewById(R.id.iv_item_battery);
            tvName = (TextView) view.findViewById(R.id.tv_item_name);
            // Read once from the freshly inflated layout so that data rows can undo the add row's
            // fixed colour.
            defaultNameColors = tvName.getTextColors();
            ivNotification = (ImageView) view.findViewById(R.id.iv_item_notification);
        }
    }
}
