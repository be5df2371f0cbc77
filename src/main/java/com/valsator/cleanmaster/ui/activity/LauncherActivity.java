/*
 * Runs the launch screen. On first open, as recorded by a flag in shared preferences, a privacy
 * dialog with two links to WebActivity is shown. Agreeing goes straight to the ad config request,
 * declining goes through the storage permission check first, and later resumes repeat that check
 * until the request has run. requestAdConfig sets the APP agreed flag from the server reply, posts
 * a 2000 ms timer and starts the splash ad load, whose callbacks fill adLoaded and splashAd. When
 * the timer fires it shows the loaded ad, which leads to MainActivity on skip or time-over, or
 * else opens MainActivity at once and finishes.
 */
package com.valsator.cleanmaster.ui.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.yjx.baselib.base.BaseActivity;
import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.NetResultModel;
import com.valsator.cleanmaster.service.CleanService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiService;
import unnamed.AdManager;
import unnamed.PermissionHelper;
import unnamed.RetrofitManager;
import unnamed.SharedPrefHelper;
import unnamed.StatusBarHelper;
import unnamed.ThreadHelper;

public class LauncherActivity extends BaseActivity {

    /**
     * Bound to the main looper, so the splash timer runs on the UI thread even when it is
     * scheduled from the ThreadHelper task after the config reply.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in initData; the splash view is added here when the timer finds a loaded ad.
     */
    public FrameLayout splashContainer;
    /**
     * Written by the ad load callbacks and read once by the 2000 ms timer; it stays false until
     * onSplashAdLoad receives a non-null ad.
     */
    public boolean adLoaded = false;
    public TTSplashAd splashAd;
    public TTAdNative splashAdNative;

    @Override
    public int getLayoutId() {
        return R.layout.activity_launcher_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setupStatusBar(this);
        splashContainer = findViewById(R.id.splash_container);
        // The first-open flag defaults to true, so a fresh install shows the privacy dialog. Once
        // either button clears it, onResume drives the permission check instead.
        if (SharedPrefHelper.getInstance(activity).getBoolean("Conf","IsFirstOpen",true)) {
            showPrivacyDialog();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }


    /**
     * 展示隐私政策弹窗
     */
    public final void showPrivacyDialog() {
        // Not cancelable, so back and outside taps cannot dismiss it; only the two buttons close
        // it, and both clear the first-open flag.
        Dialog dialog = new Dialog(this, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_privacy);
        dialog.setCancelable(false);
        int screenWidth = PermissionHelper.getScreenWidth(activity);
        SpannableString spanString = new SpannableString("感谢您选择" + "甜枣清理大师 " + "App！\n" +
                "我们非常重视您的个人信息和隐私保护”。为了更好地保障您的个人权益，我们没有服务器，非常绿色安全，在您使用我们的产品前，请务必审慎阅读《甜枣清理大师用户协议》和《甜枣清理大师隐私政策》内的所有条款，尤其是我们对您的个人信息的手机、保存、使用、对外提供、保护等规则条款，以及您的用户权利等条款。约定我们的限制责任、免责条款。其他以颜色或者加粗进行标识的重要条款。如您对以上协议有任何疑问，可通过人工客服或者邮件至support@cleaner.example与我们联系。" +
                "您点击“我已知道并同意”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n" +
                "如您同意以上协议内容，请点击“我已知道并同意”，开始使用我们的产品和服务！\n");
        // Offsets 83 and 96–108 are character indices into the text above. Editing any text before
        // them moves the links off the two titles.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), 83, 83 + "《甜枣清理大师用户协议》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The first link opens WebActivity with TYPE "2". The span covers indices 83 to 95 because
        // the title string is 12 characters long.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "2");
                navigateWithBundle(WebActivity.class, bundle);
            }
        }, 83, 83 + "《甜枣清理大师用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second title also has 12 characters, so 96 to 108 colours and links it with the same
        // width as the first.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), 96, 108, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // This link opens WebActivity with TYPE "1".
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "1");
                navigateWithBundle(WebActivity.class, bundle);
            }
        }, 96, 108, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) dialog.findViewById(R.id.tv_privacy)).setText(spanString);
        ((TextView) dialog.findViewById(R.id.tv_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog window is widened to 90% of the screen width, for example 972 px on a 1080 px
        // screen.
        dialog.getWindow().getAttributes().width = (int) (screenWidth * 0.9);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing clears the flag and goes straight to requestAdConfig, without the
                // storage permission check that the other button runs.
                dialog.cancel();
                SharedPrefHelper.getInstance(getHostActivity(LauncherActivity.this)).putBoolean("Conf","IsFirstOpen",false);
                runRequestAdConfig(LauncherActivity.this);
            }
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining still clears the flag, so the dialog is not shown again, and then
                // continues to checkPermissions.
                SharedPrefHelper.getInstance(getHostActivity(LauncherActivity.this)).putBoolean("Conf","IsFirstOpen",false);
                dialog.cancel();
                runCheckPermissions(LauncherActivity.this);
            }
        });
        dialog.show();
    }

    public final void requestAdConfig() {
        //请求广告配置
        adConfigRequested = true;
        // CleanService is started on this path, and again in onActivityResult when usage access is
        // allowed.
        startService(new Intent(LauncherActivity.this, CleanService.class));
        // The query carries the channel read from the manifest meta-data and this package's
        // version name; enqueue delivers the reply through the callbacks below.
        RetrofitManager.getInstance().create(ApiService.class)
                .getAdConfig("getAdConfig",readMetaDataValue("UMENG_CHANNEL"),PermissionHelper.getVersionName(this, getPackageName()))
                .enqueue(new Callback<NetResultModel>() {
                    @Override
                    public void onResponse(Call<NetResultModel> call, Response<NetResultModel> response) {
                        // The reply is handled as a ThreadHelper task; scheduleSplashDisplay posts
                        // through mainHandler, so its timer still fires on the main thread.
                        ThreadHelper.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Only a successful reply with a non-null result can set the
                                // agreed flag to false: hide_all_ad true gives false, which makes
                                // loadSplashAd return at once. Every other outcome leaves ads
                                // enabled.
                                if (response.isSuccessful()) {
                                    NetResultModel resultModel = response.body();
                                    if (resultModel.getResult() != null) {
                                        APP.getInstance().setAgreed(!resultModel.getResult().getHide_all_ad());
                                    } else {
                                        APP.getInstance().setAgreed(true);
                                    }
                                } else {
                                    APP.getInstance().setAgreed(true);
                                }
                                // The 2000 ms timer is posted before the ad load starts, so the ad
                                // must arrive within that window to be shown.
                                runScheduleSplash(LauncherActivity.this);
                                runLoadSplashAd(LauncherActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<NetResultModel> call, Throwable t) {
                        // A network failure is treated like a missing result: ads are enabled, the
                        // timer is posted and the load is started.
                        ThreadHelper.getInstance().execute(() -> {
                            APP.getInstance().setAgreed(true);
                            runScheduleSplash(LauncherActivity.this);
                            runLoadSplashAd(LauncherActivity.this);
                        });
                    }
                });
    }

    /**
     * Holds the permissions still missing at the last checkPermissions call;
     * onRequestPermissionsResult compares the result count with its size.
     */
    public List<String> permissionList = new ArrayList<>();
    /**
     * adConfigRequested: the config request, splash ad and timer ran, so later resumes leave them.
     * permissionPrompted: the next resume follows the permission prompt, whose result was already
     * handled.
     */
    public boolean adConfigRequested = false, permissionPrompted = false;

    public final void checkPermissions() {
        // Cleared on each call, so a permission granted since the previous check is not requested
        // again.
        permissionList.clear();
        // Storage write is the only permission checked; once it is granted, the ad config request
        // follows directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionList.isEmpty()) {
            requestAdConfig();
        } else {//请求权限方法
            String[] permissions = permissionList.toArray(new String[0]);//将List转为数组
            // Request code 200 is not read back; onRequestPermissionsResult handles every code the
            // same way.
            permissionPrompted = true;
            ActivityCompat.requestPermissions(this, permissions, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result count that differs from the requested list, such as the empty array Android
        // returns when the prompt is interrupted, goes to the explanation dialog as a refusal.
        if (grantResults.length == permissionList.size()) {
            boolean allGranted = true;
            for (int result : grantResults) {
                // Any value but PERMISSION_GRANTED fails the whole set.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                requestAdConfig();
            } else {
                showStoragePermissionDialog();
            }
        } else {
            showStoragePermissionDialog();
        }
    }

    public final void showStoragePermissionDialog() {
        // Cancel only closes the dialog. The settings button hands off to
        // PermissionHelper.openAppSettings, and when the user comes back onResume runs
        // checkPermissions again because the config was not yet requested.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("APP 清理功能需要文件权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.openAppSettings(getHostActivity(LauncherActivity.this));
                    }
                }).create().show();
    }

    public final void scheduleSplashDisplay() {
        // After 2000 ms the decision is made once: a loaded ad is put on screen, otherwise
        // MainActivity opens and this activity finishes.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the ad is shown, its own skip and time-over callbacks lead on to
                // MainActivity; this branch does not navigate.
                if (isAdLoaded(LauncherActivity.this)) {
                    View splashView = getSplashAd(LauncherActivity.this).getSplashView();
                    //将开屏视图添加到容器中
                    if (splashView != null && getSplashContainer(LauncherActivity.this) != null && !isFinishing()) {
                        getSplashContainer(LauncherActivity.this).setVisibility(View.VISIBLE);
                        getSplashContainer(LauncherActivity.this).removeAllViews();
                        getSplashContainer(LauncherActivity.this).addView(splashView);
                    }
                } else {
                    // Reached when the load errored, timed out, returned null, had not finished
                    // yet, or was never started because ads are disabled.
                    navigate(MainActivity.class);
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; it checks the usage-stats app-op for this app's uid
        // and package.
        switch (requestCode) {
            case 100:
                final AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
                // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED are all
                // taken as not granted, and nothing follows.
                boolean granted = mode == AppOpsManager.MODE_ALLOWED;
                if (granted) {
                    startService(new Intent(LauncherActivity.this, CleanService.class));
                    // This path schedules the splash timer without calling loadSplashAd, so the
                    // timer sees whatever adLoaded already holds.
                    scheduleSplashDisplay();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first-open flag is cleared repeats the permission check, so a
        // grant made in settings is picked up on return; not the resume after the prompt, nor
        // any once the ad config was requested.
        if (!SharedPrefHelper.getInstance(activity).getBoolean("Conf","IsFirstOpen",true)
                && !permissionPrompted && !adConfigRequested) {
            checkPermissions();
        }
        // Cleared on every resume, so the skip covers exactly one resume.
        permissionPrompted = false;
    }

    public final void loadSplashAd() {
        // When the agreed flag is false, no ad is requested and adLoaded stays false, so the timer
        // sends the user straight to MainActivity.
        if (!APP.getInstance().isAgreed())
            return;
        splashAdNative = AdManager.getInstance().createAdNative(this);
        // The slot asks for a 1080 by 1920 image; the 3000 passed to loadSplashAd is the load
        // timeout in milliseconds, after which onTimeout fires.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887487544")
                .setImageAcceptedSize(1080, 1920)
                .build();
        splashAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // Errors and timeouts leave no ad for the timer, which then opens MainActivity.
                adLoaded = false;
            }

            @MainThread
            @Override
            public void onTimeout() {
                adLoaded = false;
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad returns before adLoaded is set, so it is handled like an error.
                if (ttSplashAd == null) {
                    return;
                }
                adLoaded = true;
                splashAd = ttSplashAd;
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and time-over both close the splash by opening MainActivity and
                        // finishing this activity.
                        navigate(MainActivity.class);
                        finish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        navigate(MainActivity.class);
                        finish();
                    }
                });

                //如果使应用下载广告，则需要设置下载的监听
                if (splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    splashAd.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flag, so the downloading toast appears once, while pause,
                        // failure, finish and install show a toast on every callback.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            if (!hasShow) {
                                showToast("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            showToast("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            showToast("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            showToast("下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            showToast("安装完成...");
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * 读取清单中 meta-data 的值
     */
    public final String readMetaDataValue(String metaKey) {
        // Falls back to "Main" when the key is empty or the package lookup throws. If meta-data
        // exists but lacks the key, Bundle.getString yields null instead.
        String metaValue = "Main";
        if (TextUtils.isEmpty(metaKey)) {
            return metaValue;
        }
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                metaValue = appInfo.metaData.getString(metaKey);
            }
        } catch (Exception e) {
        }
        return metaValue;
    }



    /**
     * Static bridges let the anonymous callbacks above reach this activity's methods and fields
     * through an explicit LauncherActivity argument.
     */
    public static void runScheduleSplash(LauncherActivity launcherActivity) {
        launcherActivity.scheduleSplashDisplay();
    }

    public static void runLoadSplashAd(LauncherActivity launcherActivity) {
        launcherActivity.loadSplashAd();
    }

    /**
     * Returns the activity field inherited from BaseActivity, which is passed to SharedPrefHelper
     * and PermissionHelper as the context.
     */
    public static AppCompatActivity getHostActivity(LauncherActivity launcherActivity) {
        return launcherActivity.activity;
    }

    public static boolean isAdLoaded(LauncherActivity launcherActivity) {
        return launcherActivity.adLoaded;
    }

    public static boolean setAdLoaded(LauncherActivity launcherActivity,boolean isLoaded) {
        launcherActivity.adLoaded = isLoaded;
        return isLoaded;
    }

    public static TTSplashAd getSplashAd(LauncherActivity launcherActivity) {
        return launcherActivity.splashAd;
    }

    public static TTSplashAd setSplashAd(LauncherActivity launcherActivity,TTSplashAd ad) {
        launcherActivity.splashAd = ad;
        return ad;
    }

    public static FrameLayout getSplashContainer(LauncherActivity launcherActivity) {
        return launcherActivity.splashContainer;
    }

    public static void runRequestAdConfig(LauncherActivity launcherActivity) {
        launcherActivity.requestAdConfig();
    }

    public static void runCheckPermissions(LauncherActivity launcherActivity) {
        launcherActivity.checkPermissions();
    }
}
