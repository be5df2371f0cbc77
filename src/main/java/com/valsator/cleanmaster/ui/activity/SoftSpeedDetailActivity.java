/*
 * Lists apps reported as running by CleanService, lets the user tick some, and stops the ticked
 * ones while updating a percentage label and a selection counter on the button. On bind it
 * registers itself as the running-app listener and checks the usage-stats app op. The scan starts
 * only when that op is allowed; otherwise a dialog leads to the usage access settings, and the
 * check repeats on return through request code 100. appList is shared by the adapter and the clean
 * button, and selectedCount must stay equal to the number of ticked entries in it.
 */
package com.valsator.cleanmaster.ui.activity;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yjx.baselib.base.BaseActivity;
import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.CommonAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.AppModel;
import com.valsator.cleanmaster.service.CleanService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoftSpeedDetailActivity extends BaseActivity implements CleanService.RunningAppListener {

    public RecyclerView recyclerView;
    public TextView cleanButton;
    public TextView percentText;
    /**
     * Kept in step with the isSelect flags in appList; the clean button does nothing while it is
     * zero or below.
     */
    public int selectedCount = 0;

    public CleanService.CleanBinder cleanBinder;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cleanBinder = (CleanService.CleanBinder) service;
            // Registered before the usage check so results from the scan started in
            // ensureUsageAccess arrive here.
            cleanBinder.setOnScanRunningAppListener(SoftSpeedDetailActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ensureUsageAccess();
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanBinder = null;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_soft_speed_detail;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedCount <= 0)
                    return;
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Read once before any removal and used as the denominator for every percent
                // update in the loop.
                int installedCount = cleanBinder.getInstalledApps().size();
                // An explicit iterator allows removing ticked entries while walking the list; a
                // for-each loop with list.remove would throw ConcurrentModificationException.
                for(Iterator<AppModel> it = appList.iterator(); it.hasNext();) {
                    AppModel appModel = it.next();
                    if(appModel.isSelect) {
                        // 杀死
                        manager.killBackgroundProcesses(appModel.pkgName);
                        // 通过反射强制停止应用
                        try {
                            // forceStopPackage is called by reflection; any failure, such as a
                            // missing method or an error wrapped by invoke, is printed and the
                            // entry is still removed from the list.
                            Class clazz = Class.forName("android.app.ActivityManager");
                            Method method = clazz.getMethod("forceStopPackage", String.class);
                            method.invoke(manager, appModel.pkgName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        it.remove();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // Remaining share of installed apps, inverted. For example, 12 left of 48
                        // installed gives runningShare = 0.25, so the label reads 75. The cast
                        // truncates toward zero.
                        float runningShare = appList.size() * 1f / installedCount;
                        int percent = (int) (100 - runningShare * 100);
                        percentText.setText(percent + "");
                        // Counts down once per stopped app and is clamped at zero, which brings
                        // the button back to its plain label.
                        selectedCount--;
                        if(selectedCount <= 0) {
                            selectedCount = 0;
                            cleanButton.setText("一键清理");
                        } else {
                            cleanButton.setText("一键清理（ " + selectedCount + " 项)");
                        }
                    }
                }
            }
        });
    }

    /**
     * Backs the adapter directly, so additions and removals show after the next notify call.
     */
    public List<AppModel> appList = new ArrayList<>();
    @Override
    public void initData(Bundle savedInstanceState) {
        bindService(new Intent(this, CleanService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        recyclerView = findViewById(R.id.app_recycler);
        cleanButton = findViewById(R.id.clean_button);
        percentText = findViewById(R.id.percent);
        // Shows 0 until onRunningAppsLoaded computes a share.
        percentText.setText("0");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<AppModel>(appList, activity, R.layout.item_app_soft_detail_list) {
            @Override
            public void bindItem(BaseViewHolder holder, int type, int position) {
                holder.getView(R.id.check).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag, redraws the row so convert swaps the check icon, and
                        // moves selectedCount by one in the same direction.
                        appList.get(position).isSelect = !appList.get(position).isSelect;
                        notifyItemChanged(position);
                        if(appList.get(position).isSelect) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        if(selectedCount == 0) {
                            cleanButton.setText("一键清理");
                        } else {
                            cleanButton.setText("一键清理（ " + selectedCount + " 项)");
                        }
                    }
                });
            }

            @Override
            public void convert(BaseViewHolder holder, AppModel item, int viewType) {
                ((ImageView) holder.getView(R.id.app_icon)).setImageDrawable(item.appICon);
                ((TextView) holder.getView(R.id.app_name)).setText(item.name);
                ImageView check = holder.getView(R.id.check);
                if(item.isSelect) {
                    check.setImageResource(R.mipmap.check_green);
                } else {
                    check.setImageResource(R.mipmap.check_white);
                }
            }
        });
    }

    public final void ensureUsageAccess() {
        AppOpsManager appOpsManager=(AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as granted,
        // so MODE_DEFAULT and MODE_IGNORED both lead to the dialog.
        int mode= appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        boolean granted= (mode == AppOpsManager.MODE_ALLOWED);
        if(!granted){
            showUsageAccessDialog();
        } else {
            // Skipped if the service has disconnected; results come back through
            // onRunningAppsLoaded.
            if(cleanBinder != null)
                cleanBinder.startRecentAppScan();
        }
    }

    public final void showUsageAccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("软件管理需要开启读取软件信息权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Request code 100 makes onActivityResult rerun the check when the user
                        // returns, whatever the result code.
                        startActivityForResult(intent, 100);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRunningAppsLoaded(List<AppModel> models) {
        // Appends rather than replaces, so a second load adds to the list. The percent uses this
        // batch's size, not the whole list: 10 running of 40 installed gives 0.25, shown as 75.
        // The emptiness check keeps the float division away from a zero denominator.
        appList.addAll(models);
        recyclerView.getAdapter().notifyDataSetChanged();
        if(!cleanBinder.getInstalledApps().isEmpty()) {
            float runningShare = models.size() * 1f / cleanBinder.getInstalledApps().size();
            int percent = (int) (100 - runningShare * 100);
            percentText.setText(percent + "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100) {
            // Rechecks whatever the user did in settings; a still-denied op shows the dialog
            // again.
            ensureUsageAccess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scans are stopped and the listener cleared only while still connected, so no running-app
        // callback reaches this activity after it is destroyed.
        if(cleanBinder != null) {
            cleanBinder.stopAllScans();
            cleanBinder.setOnScanRunningAppListener(null);
        }
        // Pairs with the bindService call in initData.
        unbindService(serviceConnection);
    }

}
