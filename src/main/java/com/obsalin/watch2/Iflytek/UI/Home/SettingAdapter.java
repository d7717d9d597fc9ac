/*
 * Renders a settings screen from a list of SettingItem entries, each of which chooses its own row
 * layout through its view type. getItemViewType reads the type from the item, onCreateViewHolder
 * maps it to one of four holders, and onBindViewHolder fills the holder according to its class.
 * Every binding branch sets each field it handles, falling back to empty text, a null image, the
 * default background or a null listener. Because of this, a recycled row never keeps a previous
 * item's state. Click listeners come from the item, except on headers, which get none.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.R;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Needed for the Glide requests made while binding round-image rows.
     */
    private Context context;
    /**
     * A null list yields zero rows.
     */
    private List<SettingItem> list;

    public SettingAdapter(Context context, List<SettingItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is a header and 1 a row with a round image loaded from a URL. Type 3 is a button,
        // and any other value, including 2, is a plain row with an icon, text and a red dot.
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_header, parent, false));
                break;
            case 1:
                holder = new RoundImageItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_round_image_item, parent, false));
                break;
            case 3:
                holder = new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_button, parent, false));
                break;
            default:
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItem item = list.get(position);
        // The holder's class, not the item's type, selects the branch, so the layout chosen in
        // onCreateViewHolder decides which item fields are used.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            if (viewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }

            // Cleared because a recycled view may still carry the listener of a row bound earlier.
            viewHolder.itemView.setOnClickListener(null);

        } else if (holder instanceof RoundImageItemViewHolder) {
            RoundImageItemViewHolder viewHolder = (RoundImageItemViewHolder) holder;

            if (viewHolder.ivIcon != null) {
                // An item without a URL falls back to the first entry of
                // AppConstUI.SYSTEM_HEADIMAGE_URL. Both loads show face_01 until the image
                // arrives, and only the item's own URL is center-cropped.
                if (!TextUtils.isEmpty(item.getIconUrl())) {
                    Glide.with(context)
                            .load(item.getIconUrl())
                            .centerCrop()
                            .placeholder(R.drawable.face_01)
                            .into(viewHolder.ivIcon);
                } else {
                    Glide.with(context)
                            .load(AppConstUI.SYSTEM_HEADIMAGE_URL[0])
                            .placeholder(R.drawable.face_01)
                            .into(viewHolder.ivIcon);
                }

            }

            if (viewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }

            if (viewHolder.tvContent != null) {
                if (!TextUtils.isEmpty(item.getContent())) {
                    viewHolder.tvContent.setText(list.get(position).getContent());
                } else {
                    viewHolder.tvContent.setText("");
                }
            }

            // Whatever the item holds is set, including null, which replaces any listener left
            // from a previous binding.
            viewHolder.itemView.setOnClickListener(item.getListener());

        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            // A resource id of 0 means the item has no icon, and the image view is cleared.
            if (viewHolder.ivIcon != null && item.getIconResId() != 0) {
                viewHolder.ivIcon.setImageResource(item.getIconResId());
            } else if (viewHolder.ivIcon != null) {
                viewHolder.ivIcon.setImageDrawable(null);
            }

            if (viewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }

            if (viewHolder.tvContent != null) {
                if (!TextUtils.isEmpty(item.getContent())) {
                    viewHolder.tvContent.setText(list.get(position).getContent());
                } else {
                    viewHolder.tvContent.setText("");
                }
            }

            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
            // between items with and without it.
            if (item.isRedDotVisible()) {
                viewHolder.ivRedDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivRedDot.setVisibility(View.INVISIBLE);
            }

            viewHolder.itemView.setOnClickListener(item.getListener());

        } else if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;

            if (viewHolder.btnOperate != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.btnOperate.setText(item.getTitle());
                } else {
                    viewHolder.btnOperate.setText("");
                }

                // The listener goes on the button itself, not on the row, so only a tap on the
                // button triggers it.
                viewHolder.btnOperate.setOnClickListener(item.getListener());

                // A resource id of 0 restores the background the layout gave the button, captured
                // when the holder was created; without this, a recycled button would keep another
                // item's custom background.
                if (item.getBtnBackgroundResId() != 0) {
                    viewHolder.btnOperate.setBackgroundResource(item.getBtnBackgroundResId());
                } else {
                    viewHolder.btnOperate.setBackgroundDrawable(viewHolder.defaultBackground);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item carries its own type, so the same list may mix headers, rows and buttons in
        // any order.
        return list.get(position).getViewType();
    }

    /**
     * Holds only a title; header rows are given no click listener.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
        }
    }

    class RoundImageItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;

        public RoundImageItemViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivRedDot;

        public ItemViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            ivRedDot = (ImageView) view.findViewById(R.id.iv_red_dot);
        }
    }

    class ButtonViewHolder extends RecyclerView.ViewHolder {
        Button btnOperate;
        /**
         * The layout's own button background, kept so a row can be reset after a custom background
         * was applied; null when the layout has no btn_item_operate.
         */
        Drawable defaultBackground;

        public ButtonViewHolder(View view) {
            super(view);
            btnOperate = (Button) view.findViewById(R.id.btn_item_operate);
            defaultBackground = btnOperate != null ? btnOperate.getBackground() : null;
        }
    }
}
