/*
 * Shows sport statistics for the current watch: calories and distance rows, an optional third
 * "sport curve" row that opens TrackActivity, and a walk count. The view draws the cached model
 * data when it is created and redraws on the model's sport-change event. A new report is requested
 * only when the animated image is tapped while the animation is stopped. Request progress goes to
 * the host StatActivity through setIsLoading, and setAnim toggles the animation. The change
 * subscription is stored under this fragment's toString() key and removed in onDestroyView before
 * the base teardown.
 */
package com.obsalin.watch2.Iflytek.UI.Stat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Stat.SportInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurFrameAnimation;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Map.TrackActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import rx.Subscription;
import rx.functions.Action1;

public class StatSportFragment extends BaseFragment
{
    private RecyclerView rvSport;
    private SportAdapter adapter;

    private ImageView ivSport;
    private OurFrameAnimation frameAnimation;
    /**
     * Twenty-nine frames for frameAnimation; index 0 doubles as the resting image.
     */
    private int[] sportFrames = {
            R.drawable.stat_sport_0001,
            R.drawable.stat_sport_0002,
            R.drawable.stat_sport_0003,
            R.drawable.stat_sport_0004,
            R.drawable.stat_sport_0005,
            R.drawable.stat_sport_0006,
            R.drawable.stat_sport_0007,
            R.drawable.stat_sport_0008,
            R.drawable.stat_sport_0009,
            R.drawable.stat_sport_0010,
            R.drawable.stat_sport_0011,
            R.drawable.stat_sport_0012,
            R.drawable.stat_sport_0013,
            R.drawable.stat_sport_0014,
            R.drawable.stat_sport_0015,
            R.drawable.stat_sport_0016,
            R.drawable.stat_sport_0017,
            R.drawable.stat_sport_0018,
            R.drawable.stat_sport_0019,
            R.drawable.stat_sport_0020,
            R.drawable.stat_sport_0021,
            R.drawable.stat_sport_0022,
            R.drawable.stat_sport_0023,
            R.drawable.stat_sport_0024,
            R.drawable.stat_sport_0025,
            R.drawable.stat_sport_0026,
            R.drawable.stat_sport_0027,
            R.drawable.stat_sport_0028,
            R.drawable.stat_sport_0029
    };

    private TextView tvWalkNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.stat_sport_fragment,container,false);

        rvSport = (RecyclerView)fragmentView.findViewById(R.id.rv_sport);
        rvSport.setHasFixedSize(true);
        rvSport.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSport.addItemDecoration(new RecyclerViewListDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new SportAdapter();

        // Position 2 exists only when getItemCount returns 3, so this handler opens the track
        // screen only when the track row is shown. A NO_POSITION value (-1) from a pending layout
        // fails the check and is ignored.
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int adapterPosition)
            {
                if(adapterPosition == 2) {

                    // With power saving on, the user first sees a hint dialog; its single button
                    // both opens the track screen and dismisses the dialog. Otherwise the track
                    // screen opens directly.
                    if(isShowPowerSaveModeHint())
                    {
                        // The hint text is a format string; the localized "track" label fills its
                        // placeholder.
                        String message = String.format(getActivity().getString(R.string.powersave_mode_on_hint),
                                getActivity().getString(R.string.track));
                        new ConfirmDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage(message)
                                .setNegativeButton(R.string.got_it,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                                                startActivity(intentTrack);
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                    else
                    {
                        Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                        startActivity(intentTrack);
                    }
                }
            }
        });
        rvSport.setAdapter(adapter);

        ivSport = (ImageView)fragmentView.findViewById(R.id.iv_stat_sport);
        frameAnimation = new OurFrameAnimation(ivSport, sportFrames,
                100, new OurFrameAnimation.OnAnimationStoppedListener() {
            @Override
            public void onAnimationStop() {
                // Returns the image to the first frame when the animation stops.
                ivSport.setImageResource(sportFrames[0]);
            }
        });

        tvWalkNum = (TextView)fragmentView.findViewById(R.id.tv_walk_num);


        ivSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the animation runs, so a load already in progress is not
                // duplicated.
                if (frameAnimation.isRunning() == false) {
                    requestGetReport();
                }
            }
        });

        // The payload is ignored; each event re-reads the current SportInfo from the model.
        Subscription subscription = AppManager.getInstance().getStatModel().getSportInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshSport(AppManager.getInstance().getStatModel().getSportInfo());
            }
        });
        SubscriptionUtility.add(toString(),subscription);

        // Only cached data is drawn here; unlike the speech screen, no report request is started
        // when the view is created.
        refreshSport(AppManager.getInstance().getStatModel().getSportInfo());

        Log.d("test","StatSportFragment onCreateView");

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        // Removing the subscription before super.onDestroyView means no change event can reach
        // refreshSport during or after the view teardown.
        SubscriptionUtility.remove(toString());
        super.onDestroyView();
    }

    /**
     * Public so other code can push a SportInfo. It updates the list and walk count only for
     * non-null data whose watch id matches the current watch, and otherwise leaves the display as
     * it was.
     */
    public void refreshSport(SportInfo sportInfo)
    {
        if(sportInfo != null)
        {
            if(sportInfo.getWatchId()!= null &&
                    sportInfo.getWatchId().equals(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId()))
            {
                adapter.setSportInfo(sportInfo);
                adapter.notifyDataSetChanged();

                tvWalkNum.setText(String.valueOf(sportInfo.getWalkNum()));
            }
        }
    }

    private class SportAdapter extends RecyclerView.Adapter<SportAdapter.ViewHolder>
    {
        private RecyclerViewOnItemClickListener onItemClickListener;
        /**
         * Starts with an empty SportInfo so binding works before any data is set.
         */
        private SportInfo sportInfo = new SportInfo();

        public void setSportInfo(SportInfo sportInfo)
        {
            this.sportInfo = sportInfo;
        }

        public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private RoundImageView ivIcon;
            private TextView tvTitle;
            private TextView tvContent;
            private ImageView ivEndImage;

            /**
             * itemView is final so the click listener can pass it on; getAdapterPosition is read
             * at click time, giving the holder's current position rather than the one it was
             * created for.
             */
            public ViewHolder(final View itemView) {
                super(itemView);
                ivIcon = (RoundImageView)itemView.findViewById(R.id.iv_item_icon);
                tvTitle = (TextView)itemView.findViewById(R.id.tv_item_title);
                tvContent = (TextView)itemView.findViewById(R.id.tv_item_content);
                ivEndImage = (ImageView)itemView.findViewById(R.id.iv_item_end_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            onItemClickListener.onItemClick(itemView, getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public SportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stat_item,parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SportAdapter.ViewHolder holder, int position)
        {
            // Holders are recycled, so every case sets the end image's visibility explicitly: GONE
            // for the value rows and VISIBLE only for row 2, the tappable track row.
            switch(position)
            {
                case 0:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_calories);
                    holder.tvTitle.setText(R.string.calories);
                    holder.tvContent.setText(String.valueOf(sportInfo.getCalories()));
                    holder.ivEndImage.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_distance);
                    holder.tvTitle.setText(R.string.distance);
                    holder.tvContent.setText(String.valueOf(sportInfo.getDistance()));
                    holder.ivEndImage.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_sport_curve);
                    holder.tvTitle.setText(R.string.sport_curve);
                    holder.ivEndImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int result;
            // Evaluated on every call, so a change in the track setting takes effect on the next
            // layout or notifyDataSetChanged. With track shown there are 3 rows (calories,
            // distance, curve); otherwise 2.
            if(AppManager.getInstance().getWatchSkinModel().isShowTrack(getActivity()) == true) {
                result = 3;
            }else{
                result =  2;
            }
            return result;
        }
    }

    private void requestGetReport()
    {
        // Same flow as the loading indicator: Getting sets the host's loading flag, and finished
        // clears it and shows a dialog for a non-success code. All UI work is skipped if the
        // fragment is no longer attached.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if(rr.state == OurRequest.ResRequestState.Getting) {
                    StatActivity activity = (StatActivity)getActivity();
                    if(activity != null) {
                        activity.setIsLoading(true);
                    }
                }else if(rr.isFinished()) {
                    StatActivity activity = (StatActivity)getActivity();
                    if(activity != null) {
                        activity.setIsLoading(false);
                        // 10000 is the success code
                        if(rr.finishCode != 10000) {
                            RequestDialogUtil.show(getActivity(),R.string.hint,rr.finishCode);
                        }
                    }
                }
            }
        });

        AppManager.getInstance().getStatModel().requestResGetReport(rr);
    }

    /**
     * Returns false when the current watch has no config info, so a missing config never blocks
     * the track screen behind the hint dialog.
     */
    private boolean isShowPowerSaveModeHint()
    {
        boolean result = false;
        if(AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo() != null)
        {
            // power save mode 1 means power saving is on
            if(AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo().getPowerSaveMode() ==
                    1)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Safe to call before the view exists; with no animation created yet the call does nothing.
     */
    public void setAnim(boolean isLoading) {
        if (frameAnimation != null) {
            if (isLoading) {
                frameAnimation.start();
            } else {
                frameAnimation.stop();
            }
        }
    }
}
