/*
 * Shows one AllCanListFragment page per class type of a school. onCreate asks ClassTypePresenter
 * for the school's class types. returnAllClassTypes wraps the reply with a 全部 tab first and a 公共区域
 * tab last, makes one fragment per entry and hands them to the ViewPager. The TabLayout takes its
 * titles in the same order. The loading overlay stays up until either the reply or onFail.
 */
package com.dormenix.kgteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.StudentClassInfo;
import com.dormenix.kgteacher.fragment.AllCanListFragment;
import com.dormenix.kgteacher.mvp.ClassTypePresenter;
import com.dormenix.kgteacher.mvp.ClassTypeView;

import java.util.ArrayList;
import java.util.List;

public class AllCanListActivity extends AppCompatActivity implements ClassTypeView {

    private ViewPager mViewPager;
    private TabLayout mTab;
    private ClassTypePresenter mPresenter;
    private String mSchoolId;
    private FrameLayout mLoadingView;
    /**
     * Parallel lists: index i holds the fragment and the tab title for the same class type.
     */
    private List<AllCanListFragment> mFragments;
    private List<String> mClassTypeNames;

    public static void startActivity(Context context, String schoolId) {
        Intent intent = new Intent(context, AllCanListActivity.class);
        intent.putExtra("schoolId", schoolId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcan_list);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mViewPager = findViewById(R.id.view_pager);
        mTab = findViewById(R.id.tab_layout);
        mLoadingView = findViewById(R.id.loading_layout);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPresenter = new ClassTypePresenter();
        mPresenter.attach(this);
        mSchoolId = getIntent().getStringExtra("schoolId");
        mPresenter.getAllClassTypes(mSchoolId);
    }

    @Override
    public void returnAllClassTypes(StudentClassInfo result) {
        mLoadingView.setVisibility(View.GONE);
        // The reply's list is changed in place, so resData must be non-null and modifiable. For a
        // reply of [A, B] the pages become 全部 (empty id), A, B and 公共区域 (id "-2"), and each
        // fragment also gets its index, 0 to 3.
        List<StudentClassInfo.ResData> resData = result.getResData();
        StudentClassInfo.ResData publicArea = new StudentClassInfo.ResData();
        publicArea.setClassTypeId("-2");
        publicArea.setClassTypeName("公共区域");
        resData.add(publicArea);
        StudentClassInfo.ResData all = new StudentClassInfo.ResData();
        all.setClassTypeId("");
        all.setClassTypeName("全部");
        resData.add(0, all);
        mFragments = new ArrayList<>();
        mClassTypeNames = new ArrayList<>();
        int i = 0;
        for (StudentClassInfo.ResData bean : resData) {
            mFragments.add(AllCanListFragment.getInstance(mSchoolId, bean.getClassTypeId(), i));
            mClassTypeNames.add(bean.getClassTypeName());
            i++;
        }
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // Keeping as many off-screen pages as there are tabs means no page is destroyed and
        // reloaded while swiping.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // Tabs are linked after the adapter is set, so they read the page titles from it.
        mTab.setupWithViewPager(mViewPager);
    }

    @Override
    public void onTokenInvalid() {
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivityWithFlag(this, 1);
    }

    @Override
    public void onFail(String errMsg) {
        // A failure hides the loading overlay and leaves the pager empty. A null message shows the
        // generic network error.
        mLoadingView.setVisibility(View.GONE);
        if (errMsg == null) {
            ToastUtils.show(this, R.string.acs_network_error);
        } else {
            ToastUtils.show(this, errMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        mViewPager = null;
        mTab = null;
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragments rather than making new ones. It relies on
            // returnAllClassTypes having filled both lists before the adapter was created.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mClassTypeNames.get(position);
        }
    }

}
