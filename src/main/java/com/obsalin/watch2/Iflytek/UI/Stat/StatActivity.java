/*
 * Hosts a two-page statistics screen: a chat-history page and a sport page, held in a pager with
 * swiping turned off that the buttons and the tab strip switch between. The activity owns the
 * toolbar delete icon but not its action. The chat fragment registers itself through
 * setOnClickDeleteListener and toggles the icon with setDeleteButtonVisible as its list changes.
 * The inner adapter builds both pages once and keeps them alive, so setIsLoading can reach the
 * sport fragment directly by index.
 */
package com.obsalin.watch2.Iflytek.UI.Stat;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class StatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single callback slot for the delete icon: a later setOnClickDeleteListener call replaces the
     * earlier listener, and taps do nothing while none is set.
     */
    public interface OnClickDeleteListener {
        void onClickDelete();
    }

    private Button btnSpeech, btnSport;
    private LinearLayout llStatTab;
    private CustomViewPager vpStat;
    private MyFragmentAdapter adapter;
    private TabLayout tabLayout;
    private boolean isLoading=false;
    private ImageView ivDeleteDeviceChatMsg;
    private OnClickDeleteListener onClickDeleteListener;

    /**
     * Records the flag and forwards it to the sport page's animation. It must run after onCreate
     * has built adapter, because adapter is null before that.
     */
    protected void setIsLoading(boolean isLoading){
        this.isLoading=isLoading;
        ((StatSportFragment)adapter.getItem(1)).setAnim(isLoading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_activity);
        setToolbarTitle(R.string.usage_stat);
        btnSpeech = (Button) findViewById(R.id.btn_speech);
        btnSport = (Button) findViewById(R.id.btn_sport);
        llStatTab = (LinearLayout) findViewById(R.id.ll_stat_tab);
        vpStat = (CustomViewPager) findViewById(R.id.vp_stat);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        ivDeleteDeviceChatMsg = (ImageView) findViewById(R.id.iv_delete_device_chat_msg);

        ivDeleteDeviceChatMsg.setOnClickListener(this);

        // When the skin model hides sport, only the tab strip is hidden. The pager still holds
        // both pages, and the sport button can still select page 1.
        if (!AppManager.getInstance().getWatchSkinModel().isShowSport(this)) {
            tabLayout.setVisibility(View.GONE);
        }

        adapter = new MyFragmentAdapter(getSupportFragmentManager());
        vpStat.setAdapter(adapter);
        // The limit equals the page count (2), so neither page's view is torn down while the other
        // page is shown.
        vpStat.setOffscreenPageLimit(adapter.getCount());
        // With swiping off, pages change only through the buttons or the tabs.
        vpStat.setScrollEnabled(false);

        btnSpeech.setOnClickListener(this);
        btnSport.setOnClickListener(this);

        // Runs the btn_speech branch of onClick, so the screen opens on page 0 with the speech
        // button selected.
        btnSpeech.performClick();

        Log.d("test", "statActivity oncreate");

        // Links the tabs to the pager; the tab labels come from getPageTitle in list order.
        tabLayout.setupWithViewPager(vpStat);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_device_chat_msg:
                if (onClickDeleteListener != null) {
                    onClickDeleteListener.onClickDelete();
                }
                break;
            case R.id.btn_speech:
                btnSpeech.setSelected(true);
                btnSport.setSelected(false);

                vpStat.setCurrentItem(0);
                break;
            case R.id.btn_sport:
                btnSpeech.setSelected(false);
                btnSport.setSelected(true);

                vpStat.setCurrentItem(1);
                // The sport page has no delete action, so the icon is hidden here. The speech
                // branch leaves the icon as it is, and the chat fragment shows it again the next
                // time refreshView runs with messages in its list.
                setDeleteButtonVisible(false);
                break;
            default:
                break;
        }
    }

    public void setOnClickDeleteListener(OnClickDeleteListener onClickDeleteListener) {
        this.onClickDeleteListener = onClickDeleteListener;
    }

    public void setDeleteButtonVisible(boolean isVisible) {
        if (isVisible) {
            ivDeleteDeviceChatMsg.setVisibility(View.VISIBLE);
        } else {
            ivDeleteDeviceChatMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Both fragments are created once, and getItem returns the instances the pager shows, which lets
     * setIsLoading cast getItem(1). The titles list must keep the same order as the fragments.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        List<Fragment> mFragmentList;
        private final List<String> mFragmentTitles = new ArrayList<>();

        public MyFragmentAdapter(FragmentManager manager) {
            super(manager);

            List<Fragment> fragmentList = new ArrayList<Fragment>();
            fragmentList.add(new StatDeviceChatFragment());
            fragmentList.add(new StatSportFragment());
            mFragmentList = fragmentList;

            mFragmentTitles.add("使用详情");
            mFragmentTitles.add("运动统计");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager reuses the restored fragment, so keep that instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
