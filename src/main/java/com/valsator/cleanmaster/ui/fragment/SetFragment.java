/*
 * Settings tab: it shows this app's version name and opens WebActivity for each policy row,
 * telling it which document to show through the string extra "TYPE". Both rows go through openWeb,
 * so the extra key and the target activity are set in one place.
 */
package com.valsator.cleanmaster.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yjx.baselib.base.BaseFragment;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.ui.activity.WebActivity;

import unnamed.PermissionHelper;

/**
 * The settings tab: the version name, and the rows that open the user service agreement (TYPE "2")
 * and the privacy policy (TYPE "1") in WebActivity.
 */
public class SetFragment extends BaseFragment {

    public static SetFragment newInstance(){
        return new SetFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set;
    }

    @Override
    public void initView() {
        TextView versionText = findViewById(R.id.version_text);
        // Passes this app's own package, so the "" fallback for a missing package should not
        // occur; getContext is non-null only while the fragment is attached.
        versionText.setText(PermissionHelper.getVersionName(getContext(), getContext().getPackageName()));
    }

    @Override
    public void initListener() {
        findViewById(R.id.agreement_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb("2");
            }
        });
        findViewById(R.id.privacy_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb("1");
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * The extra is a String, so WebActivity must read it with getStringExtra; "1" selects the
     * privacy policy and "2" the agreement.
     */
    public final void openWeb(String type) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }
}
