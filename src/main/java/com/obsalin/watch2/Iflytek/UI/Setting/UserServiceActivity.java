/*
 * Shows two tabs over a pager that holds a service page and a help page. initViews wires both
 * tabs, builds the adapter and attaches it. Each tab listener moves the pager and also restyles
 * both tabs, so the selected look always follows the last click. onCreate runs initViews first and
 * then reads the INTENT_KEY_USER_SERVICE_PAGE extra. When that value is 1 it clicks the help tab
 * in code; any other value leaves page 0 with the styling from the layout.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.CustomViewPager;
import com.obsalin.watch2.Iflytek.R;

import java.util.ArrayList;
import java.util.List;

public class UserServiceActivity extends BaseActivity {

    private ImageView backButton;
    private TextView serviceTab;
    private TextView helpTab;
    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service);

        // Must run before the intent check, because callOnClick below needs the help listener and
        // the pager adapter already in place.
        initViews();

        if(getIntent() != null) {
            // A missing extra yields -1; only the value 1 changes anything.
            int currentPage = getIntent().getIntExtra("INTENT_KEY_USER_SERVICE_PAGE", -1);

            if(currentPage == 1) {
                // callOnClick runs the help listener directly, so the pager switches to page 1 and
                // the tab colours swap just as a tap would do.
                helpTab.callOnClick();
            }
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        serviceTab = (TextView) findViewById(R.id.tv_service);
        helpTab = (TextView) findViewById(R.id.tv_help);
        viewPager = (CustomViewPager) findViewById(R.id.vp_user_service);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        serviceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);

                // The selected tab gets title colour 1 and the rounded button background, and the
                // other tab gets title colour 3 and the top-bar colour. Setting both tabs on every
                // click keeps them consistent whatever the previous state was.
                serviceTab.setTextColor(getResources().getColor(R.color.text_color_title_1));
                serviceTab.setBackground(getResources().getDrawable(R.drawable.base_bg_color_button_5_radius_button_3));
                helpTab.setTextColor(getResources().getColor(R.color.text_color_title_3));
                helpTab.setBackgroundColor(getResources().getColor(R.color.color_top_bar_2));
            }
        });

        helpTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);

                serviceTab.setTextColor(getResources().getColor(R.color.text_color_title_3));
                serviceTab.setBackgroundColor(getResources().getColor(R.color.color_top_bar_2));
                helpTab.setTextColor(getResources().getColor(R.color.text_color_title_1));
                helpTab.setBackground(getResources().getDrawable(R.drawable.base_bg_color_button_5_radius_button_3));
            }
        });

        // List order fixes the page indices: 0 is ServiceFragment and 1 is HelpFragment, matching
        // setCurrentItem(0) and setCurrentItem(1) in the tab listeners.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new ServiceFragment());
        fragmentList.add(new HelpFragment());
        ServicePagerAdapter adapter = new ServicePagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setScrollEnabled(false);
        // With a limit equal to the page count (2 here), the pager keeps both fragments attached,
        // so switching tabs does not rebuild either page.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * Serves fragments from the prebuilt list instead of creating them inside getItem; the list is
     * kept as passed in.
     */
    private class ServicePagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public ServicePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // position must lie in 0..size-1, otherwise List.get throws.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero pages rather than failing.
            return fragments == null ? 0 : fragments.size();
        }
    }
}
