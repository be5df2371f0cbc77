/*
 * Home tab whose only behaviour is a click listener that starts the quick clean screen. It has no
 * views to set up and no data to load.
 */
package com.valsator.cleanmaster.ui.fragment;

import android.view.View;

import com.yjx.baselib.base.BaseFragment;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.ui.activity.HomeCleanActivity;

/**
 * The home tab: its button opens the quick clean (HomeCleanActivity).
 */
public class HomeFragment extends BaseFragment {

    public static HomeFragment newInstance(){
        return new HomeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        findViewById(R.id.home_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(HomeCleanActivity.class);
            }
        });
    }

    @Override
    public void initData() {

    }
}
