/*
 * Binds a list of WatchBindInfo rows to the layout given in the constructor, showing each user's
 * head image, name with phone, and relation text. The row click calls the supplied
 * OnWatchBindInfoClickListener with the item bound to that row. Both unbind-user screens use it
 * with their own listener, which opens a confirmation dialog. The list reference is stored as
 * given, so getItemCount and getItem cope with a null list.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;

import java.util.List;

public class WatchUnbindUserListAdapter extends RecyclerView.Adapter<WatchUnbindUserListAdapter.ViewHolder> {

    private Context context;
    private List<WatchBindInfo> list;
    private int resourceId;

    /**
     * May be null; row clicks are then ignored.
     */
    private OnWatchBindInfoClickListener listener;

    public WatchUnbindUserListAdapter(Context context, List<WatchBindInfo> list, int resourceId, OnWatchBindInfoClickListener listener) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates into the parent with attachToRoot false, so RecyclerView adds the view itself
        // and the parent's layout params still apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listener reads the item the row shows now, even after
        // the holder has been recycled and bound again.
        holder.watchBindInfo = list.get(position);
        if (!TextUtils.isEmpty(holder.watchBindInfo.getHeadImageUrl()))
            Glide.with(context).load(holder.watchBindInfo.getHeadImageUrl()).placeholder(R.drawable.face_01).into(holder.rivHeadImage);
        else {
            // Clearing cancels any Glide load from an earlier binding of this recycled view, so it
            // cannot replace the default face image set next.
            Glide.clear(holder.rivHeadImage);
            holder.rivHeadImage.setImageResource(R.drawable.face_01);
        }
        // Both parts are required: for example, a user with a name but an empty phone gets a blank
        // line, not just the name.
        if (!TextUtils.isEmpty(holder.watchBindInfo.getName()) && !TextUtils.isEmpty(holder.watchBindInfo.getPhone())) {
            holder.tvNamePhone.setText(holder.watchBindInfo.getName() + " " + holder.watchBindInfo.getPhone());
        } else {
            holder.tvNamePhone.setText("");
        }
        // An empty relation clears the text, so a recycled row does not keep the relation of the
        // user it showed before.
        if (!TextUtils.isEmpty(holder.watchBindInfo.getRelation())) {
            String relation = String.format(context.getString(R.string.relation_with_watch_unbind), holder.watchBindInfo.getRelation());
            holder.tvRelation.setText(relation);
        } else {
            holder.tvRelation.setText("");
        }
        // A new listener replaces the previous one on each bind; it reads holder.watchBindInfo
        // only when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWatchBindInfoClick(holder.watchBindInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    public WatchBindInfo getItem(int adapterPosition) {
        // Returns null for a null or empty list whatever the position. Otherwise the position must
        // be within range, since list.get throws for anything else.
        return list == null || list.isEmpty() ? null : list.get(adapterPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Written on every bind and read by the click listener; the three view fields are looked
         * up once when the holder is created.
         */
        public WatchBindInfo watchBindInfo;
        public final RoundImageView rivHeadImage;
        public final TextView tvNamePhone;
        public final TextView tvRelation;

        public ViewHolder(View view) {
            super(view);
            rivHeadImage = (RoundImageView) view.findViewById(R.id.riv_headimage);
            tvNamePhone = (TextView) view.findViewById(R.id.tv_name_phone);
            tvRelation = (TextView) view.findViewById(R.id.tv_relation_with_watch);
        }

    }

    public interface OnWatchBindInfoClickListener {

        void onWatchBindInfoClick(WatchBindInfo watchBindInfo);

    }

}
