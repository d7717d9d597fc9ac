/*
 * Shows a list of WifiInfo entries by SSID in a RecyclerView and reports row taps to the listener
 * the activity supplies. The list reference is kept as given, so setDataSet swaps it without
 * refreshing rows and the caller must notify the adapter; a null list counts as empty.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WifiInfo;
import com.obsalin.watch2.Iflytek.R;

import java.util.List;

public class SetWifiAdapter extends RecyclerView.Adapter<SetWifiAdapter.ViewHolder> {
    private List<WifiInfo> list;
    private SetWifiActivity.OnWifiInfoClickListener listener;

    public SetWifiAdapter(List<WifiInfo> list, SetWifiActivity.OnWifiInfoClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public void setOnWifiInfoClickListener(SetWifiActivity.OnWifiInfoClickListener listener) {
        this.listener = listener;
    }

    public void setDataSet(List<WifiInfo> list) {
        this.list = list;
    }

    /**
     * Returns null for a null or empty list; otherwise an out-of-range position throws from
     * List.get.
     */
    public WifiInfo getItem(int adapterPosition) {
        if (null != list && !list.isEmpty()) {
            return list.get(adapterPosition);
        }

        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored in the holder so the click handler reports the entry bound at click
        // time, even after the holder is reused for another row.
        holder.wifiInfo = list.get(position);
        holder.tvContent.setText(holder.wifiInfo.getSsid());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (null != listener) {
                    listener.onWifiInfoClick(holder.wifiInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == list ? 0 : list.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected WifiInfo wifiInfo;
        private final TextView tvContent;

        public ViewHolder(View view) {
            super(view);

            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
        }
    }
}
