package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * Lists chat groups. Each row shows a collage of up to four member head images, the group name, a
 * creator line and an unread marker.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder>{
    private Context context;
    private List<GroupInfo> list;
    private int resourceId;
    private RecyclerViewOnItemClickListener onItemClickListener;
    /**
     * Starts at -1, meaning no row is selected.
     */
    private int selectedPosition = -1;

    public GroupAdapter(Context context, List<GroupInfo> list, int resourceId) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId ;
    }

    @Override
    public GroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout resource given to the constructor, whatever the view
        // type.
        return new GroupAdapter.ViewHolder(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupAdapter.ViewHolder holder, int position) {
        GroupInfo item = list.get(position);
        // The member count picks which one of the four collage layouts is visible. Five or more
        // members still show only the first four images. With an empty member list no branch runs,
        // so a recycled holder keeps its earlier collage.
        if(item.getGroupMemberInfoList().size() == 1){
            holder.rlOneHeadImage.setVisibility(View.VISIBLE);
            holder.rlTwoHeadImage.setVisibility(View.GONE);
            holder.rlThreeImage.setVisibility(View.GONE);
            holder.rlFourImage.setVisibility(View.GONE);
            // face_01 shows in each image until its URL has loaded.
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(0).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivOneHeadImage);
        }else if(item.getGroupMemberInfoList().size() == 2){
            holder.rlOneHeadImage.setVisibility(View.GONE);
            holder.rlTwoHeadImage.setVisibility(View.VISIBLE);
            holder.rlThreeImage.setVisibility(View.GONE);
            holder.rlFourImage.setVisibility(View.GONE);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(0).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivTwoHeadImageOne);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(1).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivTwoHeadImageTwo);
        }else if(item.getGroupMemberInfoList().size() == 3){
            holder.rlOneHeadImage.setVisibility(View.GONE);
            holder.rlTwoHeadImage.setVisibility(View.GONE);
            holder.rlThreeImage.setVisibility(View.VISIBLE);
            holder.rlFourImage.setVisibility(View.GONE);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(0).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivThreeHeadImageOne);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(1).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivThreeHeadImageTwo);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(2).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivThreeHeadImageThree);
        }else if(item.getGroupMemberInfoList().size() >= 4){
            holder.rlOneHeadImage.setVisibility(View.GONE);
            holder.rlTwoHeadImage.setVisibility(View.GONE);
            holder.rlThreeImage.setVisibility(View.GONE);
            holder.rlFourImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(0).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivFourHeadImageOne);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(1).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivFourHeadImageTwo);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(2).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivFourHeadImageThree);
            Glide.with(context)
                    .load(item.getGroupMemberInfoList().get(3).getHeadImageUrl())
                    .placeholder(R.drawable.face_01)
                    .into(holder.ivFourHeadImageFour);
        }

        // An empty group name falls back to the watch name.
        if(!TextUtils.isEmpty(item.getName())){
            holder.tvGroupName.setText(item.getName());
        }else {
            holder.tvGroupName.setText(item.getWatchName());
        }
        // Type 1 groups show the shake string as creator instead of a person. Otherwise the
        // creator line shows the creator when one exists and is cleared when not.
        if (item.getType() == 1){
            String creator = String.format(context.getString(R.string.group_creator), context.getString(R.string.shake));
            holder.tvGroupCreator.setText(creator);
        }else if (!TextUtils.isEmpty(item.getCreator())){
            String creator = String.format(context.getString(R.string.group_creator), item.getCreatorName());
            holder.tvGroupCreator.setText(creator);
        }else {
            holder.tvGroupCreator.setText("");
        }
        // Unread state is read from the local database on every bind, so rebinding a row is enough
        // to refresh its marker.
        int unreadCount = AppManager.getInstance().getDataBase().getUnreadCount(item.getId());
        if(unreadCount > 0){
            holder.ivUnReadMsg.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift.
            holder.ivUnReadMsg.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list==null? 0: list.size();
    }

    public  GroupInfo getItem(int adapterPosition) {
        // Returns null for a null or empty list. Otherwise the position must be in range, or
        // list.get throws.
        return  (list==null || list.isEmpty())? null: list.get(adapterPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlOneHeadImage;
        RelativeLayout rlTwoHeadImage;
        RelativeLayout rlThreeImage;
        RelativeLayout rlFourImage;
        ImageView ivOneHeadImage;
        ImageView ivTwoHeadImageOne;
        ImageView ivTwoHeadImageTwo;
        ImageView ivThreeHeadImageOne;
        ImageView ivThreeHeadImageTwo;
        ImageView ivThreeHeadImageThree;
        ImageView ivFourHeadImageOne;
        ImageView ivFourHeadImageTwo;
        ImageView ivFourHeadImageThree;
        ImageView ivFourHeadImageFour;
        ImageView ivUnReadMsg;
        TextView tvGroupName;
        TextView tvGroupCreator;

        public ViewHolder(View view) {
            super(view);
            rlOneHeadImage = (RelativeLayout)view.findViewById(R.id.rl_one_headimg);
            rlTwoHeadImage = (RelativeLayout)view.findViewById(R.id.rl_two_headimg);
            rlThreeImage = (RelativeLayout)view.findViewById(R.id.rl_three_headimg);
            rlFourImage = (RelativeLayout)view.findViewById(R.id.rl_four_headimg);
            ivOneHeadImage = (ImageView)view.findViewById(R.id.iv_one_headimg);
            ivTwoHeadImageOne = (ImageView)view.findViewById(R.id.iv_two_headimg_one);
            ivTwoHeadImageTwo = (ImageView)view.findViewById(R.id.iv_two_headimg_two);
            ivThreeHeadImageOne = (ImageView)view.findViewById(R.id.iv_three_headimg_one);
            ivThreeHeadImageTwo = (ImageView)view.findViewById(R.id.iv_three_headimg_two);
            ivThreeHeadImageThree = (ImageView)view.findViewById(R.id.iv_three_headimg_three);
            ivFourHeadImageOne = (ImageView)view.findViewById(R.id.iv_four_headimg_one);
            ivFourHeadImageTwo = (ImageView)view.findViewById(R.id.iv_four_headimg_two);
            ivFourHeadImageThree = (ImageView)view.findViewById(R.id.iv_four_headimg_three);
            ivFourHeadImageFour = (ImageView)view.findViewById(R.id.iv_four_headimg_four);
            ivUnReadMsg = (ImageView)view.findViewById(R.id.iv_unread_msg);
            tvGroupName = ((TextView)view.findViewById(R.id.tv_group_name));
            tvGroupCreator = ((TextView)view.findViewById(R.id.tv_group_creator));

            // The listener is read once, when the holder is created. setOnItemClickListener must
            // run before the RecyclerView creates its holders, because holders built earlier never
            // get a click handler.
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current position, which can differ
                        // from the position it was bound at. It is NO_POSITION while a change is
                        // pending.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Both the old row and the new row are redrawn so the previous selection is cleared. On the
     * first call the old position is -1.
     */
    public void setSelectedPosition(int selectedPosition) {
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Only swaps the list. The caller must call a notify method afterwards for the rows to
     * refresh.
     */
    public void setDataSet(List<GroupInfo> list){
        this.list = list;
    }
}
