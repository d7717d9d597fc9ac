/*
 * Binds ContactsInfo items to rows showing the name, the phone, three authority icons, and an end
 * icon that only admins see; row taps go to a RecyclerViewOnItemClickListener. The list may be
 * null or replaced through setDataSet, and the caller must call notifyDataSetChanged itself
 * afterwards. Admin status is read from the watch manager model on every bind.
 */
package com.obsalin.watch2.Iflytek.UI.Contacts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
{
    /**
     * May be null; getItemCount then returns 0, so onBindViewHolder is never called without a
     * list.
     */
    private List<ContactsInfo> list;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public ContactsAdapter(List<ContactsInfo> aList) {
        list = aList;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener aOnItemClickListener)
    {
        onItemClickListener = aOnItemClickListener;
    }

    /**
     * Keeps the given list object itself and sends no change notification.
     */
    public void setDataSet(List<ContactsInfo> aContactsInfoList)
    {
        list = aContactsInfoList;
    }

    public ContactsInfo getItem(int aIndex)
    {
        // Returns null for a null or empty list; otherwise an index outside the list makes
        // list.get throw.
        return (list == null || list.isEmpty()) ? null : list.get(aIndex);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvName;
        TextView tvNumber;

        ImageView ivAuthorityNormal;
        ImageView ivAuthorityEmergency;
        ImageView ivAuthorityMonitor;

        ImageView ivEndImage;

        public ViewHolder(View view) {
            super(view);

            tvName = (TextView) view.findViewById(R.id.tv_item_name);
            tvNumber = (TextView) view.findViewById(R.id.tv_item_number);

            ivAuthorityNormal = (ImageView) view.findViewById(R.id.iv_item_normal);
            ivAuthorityEmergency = (ImageView) view.findViewById(R.id.iv_item_emergency);
            ivAuthorityMonitor = (ImageView) view.findViewById(R.id.iv_item_monitor);

            ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);

            // The listener is read at click time, so one set after holders exist still gets taps;
            // the holder's current adapter position is passed as the index.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        ContactsInfo info = list.get(position);

        // A null name or phone shows empty text, clearing any value left from a recycled row; an
        // empty string is shown as is.
        if (info.getName() != null) {
            holder.tvName.setText(info.getName());
        } else {
            holder.tvName.setText("");
        }
        if (info.getPhone() != null) {
            holder.tvNumber.setText(info.getPhone());
        } else {
            holder.tvNumber.setText("");
        }

        // A missing authority hides its icon with GONE, so the icon takes no layout space.
        if (info.isHaveAuthorityNormal()) {
            holder.ivAuthorityNormal.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuthorityNormal.setVisibility(View.GONE);
        }
        if (info.isHaveAuthorityEmergency()) {
            holder.ivAuthorityEmergency.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuthorityEmergency.setVisibility(View.GONE);
        }
        if (info.isHaveAuthorityMonitor()) {
            holder.ivAuthorityMonitor.setVisibility(View.VISIBLE);
        } else {
            holder.ivAuthorityMonitor.setVisibility(View.GONE);
        }

        // Read on every bind, so rebinding reflects a change of current watch or admin status.
        WatchInfo currentWatchInfo =AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if(currentWatchInfo != null && currentWatchInfo.isAdmin()){
            holder.ivEndImage.setVisibility(View.VISIBLE);
        }else{
            holder.ivEndImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }
}
