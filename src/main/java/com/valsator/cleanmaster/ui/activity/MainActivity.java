/*
 * Hosts the app's five tab screens as fragments that all stay added to one container, with a radio
 * group choosing which one is visible. It binds to CleanService at start and registers itself as
 * the binder's callback once connected. Scan and package events are then forwarded either as local
 * broadcasts or as refresh calls to whichever fragment the currentTab string marks as showing.
 * currentTab holds one of "home", "soft", "wx", "app" or "set", matching the fragment tags; it is
 * saved in the instance state so that after recreation the fragments are found again by tag and
 * the visible one is restored. The clean tab's fragment is shown only once the storage write
 * permission is granted, through request code 300.
 */
package com.valsator.cleanmaster.ui.activity;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yjx.baselib.base.BaseActivity;
import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.AppModel;
import com.valsator.cleanmaster.model.WxModel;
import com.valsator.cleanmaster.service.CleanService;
import com.valsator.cleanmaster.ui.fragment.AppManagerFragment;
import com.valsator.cleanmaster.ui.fragment.HomeFragment;
import com.valsator.cleanmaster.ui.fragment.SetFragment;
import com.valsator.cleanmaster.ui.fragment.SoftSpeedFragment;
import com.valsator.cleanmaster.ui.fragment.WxCleanFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PermissionHelper;
import unnamed.StatusBarHelper;

public class MainActivity extends BaseActivity implements CleanService.ScanListener {

    /**
     * Must be updated on every visible switch, because the service callbacks compare against it to
     * decide which fragment, if any, to refresh.
     */
    public String currentTab;

    /**
     * The five fragments are created once and kept added; switching only shows one and hides the
     * other four, so each keeps its state while hidden.
     */
    public HomeFragment homeFragment;
    public SoftSpeedFragment softSpeedFragment;
    public WxCleanFragment wxCleanFragment;
    public AppManagerFragment appFragment;
    public SetFragment setFragment;

    public RadioGroup tabGroup;
    public RadioButton homeTab;
    public RadioButton softTab;
    public RadioButton wxTab;
    public RadioButton appTab;
    public RadioButton setTab;



    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    public CleanService.CleanBinder cleanBinder;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the bound service to hand back a CleanService.CleanBinder.
            cleanBinder = (CleanService.CleanBinder) service;
            // runOnUiThread runs the registration at once when already on the main thread, which
            // is where onServiceConnected is delivered by default.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanBinder.setCleanCallback(MainActivity.this);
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
        return R.layout.activity_main;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // Each branch commits one transaction that shows the chosen fragment and hides the other
        // four, then records the tab in currentTab and sets the status bar color: home, speed and
        // clean use #0D9CFC, the app and set tabs use #FFFFFF.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_home:
                        getSupportFragmentManager().beginTransaction()
                                .show(homeFragment)
                                .hide(appFragment)
                                .hide(softSpeedFragment)
                                .hide(setFragment)
                                .hide(wxCleanFragment)
                                .commit();
                        currentTab = "home";
                        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));
                        break;
                    case R.id.tab_speed:
                        getSupportFragmentManager().beginTransaction()
                                .show(softSpeedFragment)
                                .hide(appFragment)
                                .hide(homeFragment)
                                .hide(setFragment)
                                .hide(wxCleanFragment)
                                .commit();
                        currentTab = "soft";
                        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));
                        break;
                    case R.id.tab_clean:
                        // Rebuilt on every tap so onRequestPermissionsResult can compare the
                        // result count against exactly what this request asked for.
                        pendingPermissions.clear();
                        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        // When the permission is missing, the fragment is not switched here even
                        // though the radio button is already checked; onRequestPermissionsResult
                        // then either shows it or, through showPermissionDialog, rechecks the tab
                        // still shown.
                        if(pendingPermissions.isEmpty()) {
                            // 不需要权限
                            getSupportFragmentManager().beginTransaction()
                                    .show(wxCleanFragment)
                                    .hide(appFragment)
                                    .hide(softSpeedFragment)
                                    .hide(setFragment)
                                    .hide(homeFragment)
                                    .commit();
                            currentTab = "wx";
                            StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));
                        } else {
                            // 请求权限
                            ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(new String[0]), 300);
                        }
                        break;
                    case R.id.tab_app:
                        getSupportFragmentManager().beginTransaction()
                                .show(appFragment)
                                .hide(homeFragment)
                                .hide(softSpeedFragment)
                                .hide(setFragment)
                                .hide(wxCleanFragment)
                                .commit();
                        currentTab = "app";
                        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#FFFFFF"));
                        break;
                    case R.id.tab_set:
                        getSupportFragmentManager().beginTransaction()
                                .show(setFragment)
                                .hide(appFragment)
                                .hide(softSpeedFragment)
                                .hide(homeFragment)
                                .hide(wxCleanFragment)
                                .commit();
                        currentTab = "set";
                        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#FFFFFF"));
                        break;
                }
            }
        });
    }

    /**
     * Permissions asked for by the latest clean-tab tap; empty means none were missing.
     */
    public List<String> pendingPermissions = new ArrayList<>();

    @Override
    public void initData(Bundle savedInstanceState) {
        // BIND_AUTO_CREATE starts CleanService if needed; the binding is released in onDestroy.
        bindService(new Intent(this, CleanService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        tabGroup = findViewById(R.id.tab_group);
        homeTab = findViewById(R.id.tab_home);
        softTab = findViewById(R.id.tab_speed);
        wxTab = findViewById(R.id.tab_clean);
        appTab = findViewById(R.id.tab_app);
        setTab = findViewById(R.id.tab_set);

        // A null bundle means a fresh start, so the fragments are created and added under the tags
        // the else branch looks up. After recreation the fragment manager restores the old
        // instances itself, and adding new ones would stack duplicates in the container.
        if(savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance();
            appFragment = AppManagerFragment.newInstance();
            setFragment = SetFragment.newInstance();
            softSpeedFragment = SoftSpeedFragment.newInstance();
            wxCleanFragment = WxCleanFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, homeFragment, "home")
                    .add(R.id.fragment_container, appFragment, "app")
                    .add(R.id.fragment_container, setFragment, "set")
                    .add(R.id.fragment_container, softSpeedFragment, "soft")
                    .add(R.id.fragment_container, wxCleanFragment, "wx")
                    .hide(softSpeedFragment)
                    .hide(wxCleanFragment)
                    .hide(appFragment)
                    .hide(setFragment)
                    .show(homeFragment)
                    .commit();
            currentTab = "home";
            // Same color as the home branch of the radio listener.
            StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));
        } else {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
            appFragment = (AppManagerFragment) getSupportFragmentManager().findFragmentByTag("app");
            setFragment = (SetFragment) getSupportFragmentManager().findFragmentByTag("set");
            softSpeedFragment = (SoftSpeedFragment) getSupportFragmentManager().findFragmentByTag("soft");
            wxCleanFragment = (WxCleanFragment) getSupportFragmentManager().findFragmentByTag("wx");
            // Falls back to "home" when the key is missing.
            currentTab = savedInstanceState.getString("tag", "home");
            // Restores both the visible fragment and the checked radio button for the saved tab.
            selectTab(currentTab);
        }
    }

    /**
     * Unlike the radio listener, this checks the tab's radio button itself and does not itself set
     * the status bar color or check the storage permission; a tag outside the five known ones only
     * updates currentTab.
     */
    public void selectTab(String tag) {
        currentTab = tag;
        switch (tag) {
            case "home":
                getSupportFragmentManager().beginTransaction()
                        .show(homeFragment)
                        .hide(appFragment)
                        .hide(softSpeedFragment)
                        .hide(setFragment)
                        .hide(wxCleanFragment)
                        .commit();
                // Checking the button fires the group's listener when the checked state changes,
                // which commits an equivalent transaction and sets the status bar color.
                homeTab.setChecked(true);
                break;
            case "app":
                getSupportFragmentManager().beginTransaction()
                        .show(appFragment)
                        .hide(homeFragment)
                        .hide(softSpeedFragment)
                        .hide(setFragment)
                        .hide(wxCleanFragment)
                        .commit();
                appTab.setChecked(true);
                break;
            case "wx":
                wxTab.setChecked(true);
                getSupportFragmentManager().beginTransaction()
                        .show(wxCleanFragment)
                        .hide(appFragment)
                        .hide(softSpeedFragment)
                        .hide(setFragment)
                        .hide(homeFragment)
                        .commit();
                break;
            case "soft":
                softTab.setChecked(true);
                getSupportFragmentManager().beginTransaction()
                        .show(softSpeedFragment)
                        .hide(appFragment)
                        .hide(homeFragment)
                        .hide(setFragment)
                        .hide(wxCleanFragment)
                        .commit();
                break;
            case "set":
                setTab.setChecked(true);
                getSupportFragmentManager().beginTransaction()
                        .show(setFragment)
                        .hide(appFragment)
                        .hide(softSpeedFragment)
                        .hide(homeFragment)
                        .hide(wxCleanFragment)
                        .commit();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initData under the same "tag" key.
        outState.putString("tag", currentTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The debug flag is consumed once: it is cleared before switching, so later resumes stay
        // on whatever tab is current.
        if(APP.getInstance().isDebug()) {
            APP.getInstance().setDebug(false);
            selectTab("app");
        }
    }

    @Override
    public void onCleanedSizeChanged(long cleaned) {
        // Each cleaned-size update becomes a bare local broadcast; the size value itself is not
        // passed on.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.scan.recommend.doing"));
    }

    @Override
    public void onPackageAdded() {
        // Only the app manager tab refreshes; events arriving while another tab is visible are not
        // acted on here.
        if(currentTab.equals("app")) {
            appFragment.refreshApps();
        }
    }

    @Override
    public void onPackageRemoved() {
        if(currentTab.equals("app")) {
            appFragment.refreshApps();
        }
    }

    @Override
    public void onScanFinished() {
        // The finish broadcast goes out whatever the tab; only the wx tab also reloads its media
        // sizes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.scan.recommend.finish"));
        if(!currentTab.equals("home")) {
            if(currentTab.equals("wx")) {
                wxCleanFragment.loadMediaSizes();
            }
        }
    }

    @Override
    public void onScannedSizeChanged(long scannedSize) {

    }

    @Override
    public void onWxModelScanned(WxModel model) {

    }

    @Override
    public void onInstalledAppsLoaded(CopyOnWriteArrayList<AppModel> appModels) {
        // The loaded list is not passed on; the fragment refreshes on its own, and only while its
        // tab is current.
        if(currentTab.equals("app")) {
            appFragment.refreshApps();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in initData.
        unbindService(serviceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result counts must match what was asked for. A mismatch, as when the request is
        // interrupted and returns empty arrays, is treated like a denial.
        if(grantResults.length == pendingPermissions.size()) {
            boolean allPass = true;
            for(int g : grantResults) {
                if(g != PackageManager.PERMISSION_GRANTED)
                    allPass = false;
            }
            if(allPass) {
                // Only code 300, the clean tab's request, switches to the clean fragment; a full
                // grant under any other code changes nothing.
                if(requestCode == 300) {
                    // 已经授权
                    getSupportFragmentManager().beginTransaction()
                            .show(wxCleanFragment)
                            .hide(appFragment)
                            .hide(softSpeedFragment)
                            .hide(setFragment)
                            .hide(homeFragment)
                            .commit();
                    // Set here rather than before the request, so a denial leaves currentTab on
                    // the previous tab for showPermissionDialog.
                    currentTab = "wx";
                    StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));

                }
            } else {
                showPermissionDialog();
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Shown after any denied or interrupted storage request; the positive button hands off to
     * PermissionHelper.openAppSettings, and no result from there is handled in this activity.
     */
    public final void showPermissionDialog() {
        // The denied clean tab's radio goes back to the tab still shown.
        selectTab(currentTab);
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("APP 清理功能需要文件权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.openAppSettings(activity);
                    }
                })
                .create()
                .show();
    }

}
