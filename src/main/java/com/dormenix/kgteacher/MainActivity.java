package com.dormenix.kgteacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dormenix.kgteacher.activity.LoginActivity;
import com.dormenix.kgteacher.event.FinishEvent;
import com.dormenix.kgteacher.event.LoginSuccessEvent;
import com.dormenix.kgteacher.fragment.Fragment4KJ;
import com.dormenix.kgteacher.fragment.Web4KqFragment;
import com.dormenix.kgteacher.fragment.WebFragment;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the role's tab pages in a pager over a tab bar. A teacher gets the home page,
 * the school and attendance pages, the courseware pages while the server's switch is on, and the
 * "mine" page; a principal gets the adminIndex and adminEmployee pages. Only the first tab loads at
 * once; the others load when first shown (setUserVisibleHint), and every tab stays alive. With no
 * stored session the sign-in screen opens first; LoginSuccessEvent rebuilds the tabs for the new
 * role.
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * The tab pages of the current build, removed when the tabs are rebuilt.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    /**
     * Brings the main screen up; when it is open already, the screens above it close.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        mViewPager = findViewById(R.id.main_pager);
        mTabLayout = findViewById(R.id.main_tabs);
        if (PreferenceUtil.getUserInfo() == null) {
            LoginActivity.startActivityWithFlag(this, 0);
        } else {
            buildTabs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        buildTabs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        if (event.isFinishMain()) {
            finish();
        }
    }

    /**
     * Drops the tabs of the last build and adds the ones of the stored role. Exactly one tab, the
     * first, is built with first=true; the courseware tab never is, as it loads only when shown.
     */
    private void buildTabs() {
        mViewPager.setAdapter(null);
        FragmentManager fm = getSupportFragmentManager();
        if (!mFragments.isEmpty()) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : mFragments) {
                transaction.remove(fragment);
            }
            // The tabs may be rebuilt while the sign-in screen covers this one.
            transaction.commitNowAllowingStateLoss();
        }
        mFragments.clear();
        mTitles.clear();
        String school = PreferenceUtil.getSchoolName();
        if (PreferenceUtil.isYuanZhang()) {
            String title = school != null ? school : getString(R.string.tab_admin_index);
            addTab(R.string.tab_admin_index, WebFragment.getInstance(title, Constants.ADMIN_INDEX_PAGE, true, true, -2));
            addTab(R.string.tab_admin_employee, WebFragment.getInstance(getString(R.string.tab_admin_employee),
                    Constants.ADMIN_EMPLOYEE_PAGE, true, false, -1));
        } else {
            addTab(R.string.tab_home, WebFragment.getInstance(getString(R.string.tab_home), Constants.HOME_PAGE, true, true, 0));
            addTab(R.string.tab_school, Web4KqFragment.getInstance(school != null ? school : getString(R.string.tab_school),
                    Constants.SCHOOL_PAGE, 0, false));
            addTab(R.string.tab_attendance, Web4KqFragment.getInstance(getString(R.string.tab_attendance),
                    Constants.ATTENDANCE_PAGE, R.drawable.icon_his_kq, false));
            if (PreferenceUtil.hasKejian()) {
                addTab(R.string.tab_courseware, new Fragment4KJ());
            }
            addTab(R.string.tab_mine, WebFragment.getInstance(getString(R.string.tab_mine), Constants.MINE_PAGE, true, false,
                    R.drawable.icon_settings));
        }
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new TabAdapter(fm));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void addTab(int titleId, Fragment fragment) {
        mTitles.add(getString(titleId));
        mFragments.add(fragment);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Built with the one-argument constructor, so the pages hear setUserVisibleHint.
     */
    private class TabAdapter extends FragmentPagerAdapter {
        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
