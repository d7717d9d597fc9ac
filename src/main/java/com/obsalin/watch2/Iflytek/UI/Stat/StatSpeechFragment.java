/*
 * Shows speech-usage statistics for the current watch: a fixed five-row list of counters plus an
 * interaction total, all read from the shared stat model. Creating the view draws whatever data
 * the model already holds, subscribes to the model's speech-change event to redraw, and
 * immediately requests a fresh report. Tapping the animated image requests another report, but
 * only while the frame animation is stopped. Request progress is passed to the host StatActivity
 * through setIsLoading, and setAnim starts or stops the animation. The subscription is stored
 * under this fragment's toString() key and removed under the same key in onDestroyView.
 */
package com.obsalin.watch2.Iflytek.UI.Stat;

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
import com.obsalin.watch2.Iflytek.Model.Stat.SpeechInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurFrameAnimation;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.CustomView.RoundImageView;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import rx.Subscription;
import rx.functions.Action1;

public class StatSpeechFragment extends BaseFragment
{
    private RecyclerView rvSpeech;
    private SpeechAdapter adapter;

    private ImageView ivSpeech;
    private OurFrameAnimation frameAnimation;
    /**
     * Twenty-nine frames played in order by frameAnimation; index 0 is also the resting image
     * shown after the animation stops.
     */
    private int[] speechFrames = {
            R.drawable.stat_speech_0001,
            R.drawable.stat_speech_0002,
            R.drawable.stat_speech_0003,
            R.drawable.stat_speech_0004,
            R.drawable.stat_speech_0005,
            R.drawable.stat_speech_0006,
            R.drawable.stat_speech_0007,
            R.drawable.stat_speech_0008,
            R.drawable.stat_speech_0009,
            R.drawable.stat_speech_0010,
            R.drawable.stat_speech_0011,
            R.drawable.stat_speech_0012,
            R.drawable.stat_speech_0013,
            R.drawable.stat_speech_0014,
            R.drawable.stat_speech_0015,
            R.drawable.stat_speech_0016,
            R.drawable.stat_speech_0017,
            R.drawable.stat_speech_0018,
            R.drawable.stat_speech_0019,
            R.drawable.stat_speech_0020,
            R.drawable.stat_speech_0021,
            R.drawable.stat_speech_0022,
            R.drawable.stat_speech_0023,
            R.drawable.stat_speech_0024,
            R.drawable.stat_speech_0025,
            R.drawable.stat_speech_0026,
            R.drawable.stat_speech_0027,
            R.drawable.stat_speech_0028,
            R.drawable.stat_speech_0029
    };

    private TextView tvFunPlayNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.stat_speech_fragment,container,false);

        rvSpeech = (RecyclerView)fragmentView.findViewById(R.id.rv_speech);
        rvSpeech.setHasFixedSize(true);
        rvSpeech.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSpeech.addItemDecoration(new RecyclerViewListDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new SpeechAdapter();
        rvSpeech.setAdapter(adapter);

        ivSpeech = (ImageView)fragmentView.findViewById(R.id.iv_stat_speech);
        // The 100 is passed to OurFrameAnimation together with the frame list and a stop listener.
        frameAnimation = new OurFrameAnimation(ivSpeech, speechFrames,
                100, new OurFrameAnimation.OnAnimationStoppedListener() {
            @Override
            public void onAnimationStop() {
                // Resets the image to the first frame so the view does not stay on whichever frame
                // was showing when the animation stopped.
                ivSpeech.setImageResource(speechFrames[0]);
            }
        });

        tvFunPlayNum = (TextView)fragmentView.findViewById(R.id.tv_funplay_num);


        ivSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the animation runs (setAnim(true) has been called), taps are ignored, so
                // repeated taps cannot stack report requests during a load.
                if (frameAnimation.isRunning() == false) {
                    requestGetReport();
                }
            }
        });

        // The Integer payload is ignored; any change event simply re-reads the model through
        // refreshList.
        Subscription subscription = AppManager.getInstance().getStatModel().getSpeechInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshList();
            }
        });
        // The key must be the same string later passed to SubscriptionUtility.remove, otherwise
        // the subscription outlives the view and refreshList would touch destroyed views.
        SubscriptionUtility.add(toString(),subscription);

        // Cached model data is drawn first so the list is filled before the new report arrives.
        refreshList();
        requestGetReport();

        Log.d("test","StatSpeechFragment onCreateView");

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the change subscription, so no refresh runs against this view after it is
        // destroyed.
        SubscriptionUtility.remove(toString());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Copies model data into the adapter and the interaction TextView. Nothing changes if the
     * model has no data, the watch id is null, or the data belongs to another watch than the
     * current one, so the previous contents stay on screen.
     */
    private void refreshList()
    {
        SpeechInfo speechInfo = AppManager.getInstance().getStatModel().getSpeechInfo();
        if(speechInfo != null)
        {
            if(speechInfo.getWatchId()!= null &&
                    speechInfo.getWatchId().equals(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId()))
            {
                adapter.setSpeechInfo(speechInfo);
                adapter.notifyDataSetChanged();

                tvFunPlayNum.setText(String.valueOf(speechInfo.getInteraction()));
            }
        }
    }

    /**
     * Creates a request whose listener reacts to each state change: Getting sets the host's
     * loading flag, and a finished state clears it and shows an error dialog for any code other
     * than the success code. The cast assumes the host is a StatActivity, and the null check skips
     * all UI work once the fragment is detached.
     */
    private void requestGetReport()
    {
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

        // The model runs the request, and the listener above drives the loading UI.
        AppManager.getInstance().getStatModel().requestResGetReport(rr);
    }

    private class SpeechAdapter extends RecyclerView.Adapter<SpeechAdapter.ViewHolder>
    {
        /**
         * Starts with an empty SpeechInfo so rows can bind before real data arrives, without a
         * null check in onBindViewHolder.
         */
        private SpeechInfo speechInfo = new SpeechInfo();

        public void setSpeechInfo(SpeechInfo speechInfo)
        {
            this.speechInfo = speechInfo;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private RoundImageView ivIcon;
            private TextView tvTitle;
            private TextView tvContent;

            public ViewHolder(View itemView) {
                super(itemView);
                ivIcon = (RoundImageView)itemView.findViewById(R.id.iv_item_icon);
                tvTitle = (TextView)itemView.findViewById(R.id.tv_item_title);
                tvContent = (TextView)itemView.findViewById(R.id.tv_item_content);
            }
        }

        @Override
        public SpeechAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stat_item,parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SpeechAdapter.ViewHolder holder, int position)
        {
            // Each position maps to one counter: 0 chat, 1 translation, 2 poetry, 3 calculate, 4
            // fun play. The default branch is not reached while getItemCount returns 5.
            switch(position)
            {
                case 0:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_chat);
                    holder.tvTitle.setText(R.string.small_talk);
                    holder.tvContent.setText(String.valueOf(speechInfo.getChat()));
                    break;
                case 1:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_translation);
                    holder.tvTitle.setText(R.string.translation);
                    holder.tvContent.setText(String.valueOf(speechInfo.getTranslation()));
                    break;
                case 2:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_poetry);
                    holder.tvTitle.setText(R.string.poetry);
                    holder.tvContent.setText(String.valueOf(speechInfo.getPoetry()));
                    break;
                case 3:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_arithmetic);
                    holder.tvTitle.setText(R.string.arithmetic);
                    holder.tvContent.setText(String.valueOf(speechInfo.getCalculate()));
                    break;
                case 4:
                    holder.ivIcon.setTypeRound(0);
                    holder.ivIcon.setImageResource(R.drawable.stat_funplay);
                    holder.tvTitle.setText(R.string.fun_play);
                    holder.tvContent.setText(String.valueOf(speechInfo.getFunPlay()));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Fixed row count; it must match the cases handled in onBindViewHolder.
            return 5;
        }
    }

    /**
     * The null check covers calls made before onCreateView has created the animation.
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
