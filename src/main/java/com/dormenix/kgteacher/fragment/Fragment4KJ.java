/*
 * Hosts three courseware pages in a ViewPager with tabs, and creates them the first time the
 * fragment becomes visible. Any later visible hint posts a ScrollByEvent on the EventBus, and a
 * quick double tap on the title posts ScrollToTop. onDestroy detaches the pager adapter and clears
 * the tabs.
 */
package com.dormenix.kgteacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.event.ScrollByEvent;
import com.dormenix.kgteacher.event.ScrollToTop;
import com.dormenix.kgteacher.utils.Constants;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment4KJ
 * <p>
 * 课件界面的Fragment
 */

public class Fragment4KJ extends Fragment {

    private boolean mPrepared, mLoaded;
    private ViewPager mViewPager;
    private PageFragmentAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * Time of the previous title tap in ms. It starts at 0, so the first tap never counts as a
     * double tap.
     */
    private long lastClickTime;

    public Fragment4KJ() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kejian_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.view_pager);
        mTabLayout = view.findViewById(R.id.tab_layout);
        view.findViewById(R.id.title_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a double tap on the title scrolls the content to the top
                long nowTime = System.currentTimeMillis();
                // Two taps less than 800 ms apart post ScrollToTop. Taps at 1000 and 1500 post it,
                // but taps at 1000 and 1900 do not. Because the time updates on every tap, a third
                // quick tap posts again.
                if (nowTime - lastClickTime < 800) {
                    EventBus.getDefault().post(new ScrollToTop());
                }
                lastClickTime = nowTime;
            }
        });
        // The adapter is deferred to setUserVisibleHint, and a hint that arrives before this point
        // only posts ScrollByEvent.
        mPrepared = true;
        mLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mPrepared && !mLoaded) {
            mAdapter = new PageFragmentAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            // A limit of 3 keeps all three pages alive while the user switches tabs.
            mViewPager.setOffscreenPageLimit(3);
            // The tabs are built from getPageTitle.
            mTabLayout.setupWithViewPager(mViewPager);

            mLoaded = true;
        } else if (isVisibleToUser) {
            EventBus.getDefault().post(new ScrollByEvent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onViewCreated must have run first, because mViewPager and mTabLayout are used here
        // without null checks.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setAdapter(null);
        mAdapter = null;
        mViewPager = null;
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.removeAllTabs();
        mTabLayout = null;
    }

    private class PageFragmentAdapter extends FragmentPagerAdapter {

        PageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 passes true as the second argument and positions 1 and 2 pass false; any
            // other position falls through to COURSEWARE_2.
            if (position == 0)
                return WebFragment4KJ.getInstance(Constants.COURSEWARE_0, true);
            if (position == 1)
                return WebFragment4KJ.getInstance(Constants.COURSEWARE_1, false);
            return WebFragment4KJ.getInstance(Constants.COURSEWARE_2, false);
        }

        @Override
        public int getCount() {
            // Must match the positions that getItem and getPageTitle handle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getString(R.string.chuang_she);
            if (position == 1)
                return getString(R.string.shou_gong);
            if (position == 2) {
                return getString(R.string.jiao_an);
            }
            // Reached only for positions outside 0–2, which a count of 3 does not produce.
            return super.getPageTitle(position);
        }
    }
}
