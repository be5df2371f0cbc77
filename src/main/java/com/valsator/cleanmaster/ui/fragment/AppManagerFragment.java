/*
 * Lists installed apps in a vertical RecyclerView whose adapter is bound once to the apps field.
 * refreshApps replaces that list's contents in place and notifies the adapter. The data comes from
 * MainActivity's cleanBinder, so the list stays empty until both the view and the service binding
 * exist, and it is reloaded each time the tab is shown again.
 */
package com.valsator.cleanmaster.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yjx.baselib.base.BaseFragment;
import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.CommonAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.AppModel;
import com.valsator.cleanmaster.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ByteFormatter;

/**
 * The app tab: the installed apps CleanService found, each with its icon, name and the total of
 * its cache, data and code sizes.
 */
public class AppManagerFragment extends BaseFragment {
    /**
     * Passed to the adapter in initView; refreshApps clears and refills this same list rather than
     * assigning a new one.
     */
    public List<AppModel> apps = new ArrayList<>();
    public RecyclerView recyclerView;

    public static AppManagerFragment newInstance(){
        return new AppManagerFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_manager;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<AppModel>(apps, getContext(), R.layout.item_app) {
            // Row total example: cache 1 MB + data 2 MB + code 512 KB is 3670016 bytes, shown as
            // "3.50 MB".
            @Override
            public void convert(BaseViewHolder holder, AppModel item, int position) {
                ((ImageView) holder.getView(R.id.app_icon)).setImageDrawable(item.appICon);
                ((TextView) holder.getView(R.id.app_name)).setText(item.name);
                ((TextView) holder.getView(R.id.app_size)).setText(ByteFormatter.getInstance()
                        .formatSize(item.cacheSize + item.dataSize + item.codeSize));
            }

            @Override
            public void bindItem(BaseViewHolder holder, int viewType, int position) {

            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // The first load; if the service is not bound yet this returns early, and a later
        // refreshApps call has to fill the list.
        refreshApps();
    }

    /**
     * Reloads the list from MainActivity's cleanBinder; does nothing until the view exists and the
     * service is bound.
     */
    public void refreshApps() {
        // getActivity is null once the fragment is detached. The cast throws ClassCastException if
        // the host is any activity other than MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (recyclerView == null || activity == null || activity.cleanBinder == null) {
            return;
        }
        apps.clear();
        apps.addAll(activity.cleanBinder.getInstalledApps());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs switched by hide and show get no new onResume, so this is where a revisit picks up
        // apps found since the last load.
        if (!hidden) {
            refreshApps();
        }
    }
}
