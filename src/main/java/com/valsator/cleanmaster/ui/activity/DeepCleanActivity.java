/*
 * Shows a deep-clean screen that reports device storage use and lists one row per file category,
 * with counts and sizes filled in by a bound CleanService scan. Binding in initData leads to
 * onServiceConnected, which registers this activity as the scan listener and starts the scan.
 * onScanItemAdded then updates fixed rows as items arrive, and onScanAllResult recomputes every
 * row from the final lists. Row clicks are ignored while the shared scanning flag is set. A
 * finished detail screen that reports a clean resets the rows and scans again. A native express
 * ad, once rendered, is appended to the same list as an extra row.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yjx.baselib.base.BaseActivity;
import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.CommonAdapter;
import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FunctionType;
import com.valsator.cleanmaster.service.CleanService;
import com.valsator.cleanmaster.view.CircularProgressView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import unnamed.ByteFormatter;
import unnamed.AdManager;
import unnamed.PermissionHelper;
import unnamed.StatusBarHelper;

/**
 * Acts as the scan listener for CleanService, so the service's scan callbacks land directly on
 * this activity's fields and adapter.
 */
public class DeepCleanActivity extends BaseActivity implements CleanService.ScanAllListener {
    public RecyclerView recyclerView;
    public CircularProgressView progressView;
    public TextView percentText, statusText, spaceText;
    public ImageView backButton;
    /**
     * Rows are read and changed both from the worker thread in onScanAllResult and from UI
     * callbacks. The copy-on-write list lets iteration go on while the ad row is added or removed.
     * The first seven entries keep the positions set in initData, and ad rows are appended after
     * them.
     */
    public List<FunctionType> functions = new CopyOnWriteArrayList<>();
    /**
     * Set whenever a scan starts and cleared only when onScanAllResult finishes on the UI thread.
     * While it is true, row action clicks show a toast instead of opening the detail screen.
     */
    public boolean scanning = true;
    /**
     * Null until the service connects and after it disconnects. onActivityResult and onDestroy
     * check it before use.
     */
    public CleanService.CleanBinder cleanBinder;
    public TTAdNative adNative;
    public TTNativeExpressAd expressAd;
    /**
     * Holds the last successfully rendered ad view so it can be shown in a row and reattached when
     * rows are rebound.
     */
    public View adView;

    /**
     * The binder is stored first. Listener registration and the scan start are posted to the UI
     * thread, so the scan begins only after the view fields from initData are set.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cleanBinder = (CleanService.CleanBinder) service;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanBinder.setOnScanAllListener(DeepCleanActivity.this);
                    scanning = true;
                    cleanBinder.startFileScan();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanBinder = null;
        }
    };

    /**
     * Returns at once unless the user has agreed, so no ad is requested before consent. If an ad
     * view from an earlier render exists, it is appended as a row right away before a new ad is
     * requested.
     */
    public final void loadExpressAd() {
        if (!APP.getInstance().isAgreed()) {
            return;
        }
        if (adView != null) {
            FunctionType functionType = new FunctionType();
            functionType.adView = adView;
            functions.add(functionType);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Converts the screen width from pixels to dp and subtracts 30, giving the ad width in dp.
        // A height of 0 leaves the height to the SDK. For example, a 1080 px screen at density 3
        // gives 360 dp, so the ad is 330 dp wide.
        int width = PermissionHelper.pxToDp(PermissionHelper.getScreenWidth(this), this);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId("946197237")
                .setExpressViewAcceptedSize(width - 30, 0)
                .setAdCount(1)
                .build();
        adNative.loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result quietly leaves the list unchanged. Load errors are also
                // ignored, so the screen works without any ad.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the count of 1 requested in the slot.
                expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view becomes a new row only after rendering succeeds. The
                        // adapter's convert method detects this row because its adView is
                        // non-null.
                        adView = view;
                        FunctionType functionType = new FunctionType();
                        functionType.adView = adView;
                        functions.add(functionType);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
                expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Drops the last row, where the ad row was appended, and notifies removal
                        // at the new size. With seven category rows plus one ad, the size falls to
                        // 7 and item 7 is reported removed.
                        functions.remove(functions.size() - 1);
                        recyclerView.getAdapter().notifyItemRemoved(functions.size());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                expressAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
                // Nothing is shown until render completes. The listener above adds the row in
                // onRenderSuccess.
                expressAd.render();
            }
        });
    }

    /**
     * Totals are rebuilt from the final lists on a worker thread, because File.length() is called
     * once per file. The functions rows are changed off the UI thread, which may add or remove the
     * ad row meanwhile (functions is copy-on-write for that), and the adapter is told only at the
     * end, on the UI thread. Each size is the sum of File.length() over the list, and
     * a missing file adds 0. The file count is the list size, so it still counts missing files.
     */
    @Override
    public void onScanAllResult(CopyOnWriteArrayList<FileModel> logList, CopyOnWriteArrayList<FileModel> bigList, CopyOnWriteArrayList<FileModel> audioList, CopyOnWriteArrayList<FileModel> videoList, CopyOnWriteArrayList<FileModel> downloadList, CopyOnWriteArrayList<FileModel> imageList, CopyOnWriteArrayList<FileModel> apkList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The API 24 branch uses streams. Older versions take the plain loop below and
                // produce the same totals.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    functions.stream().forEach(new Consumer<FunctionType>() {
                        @Override
                        public void accept(FunctionType functionType) {
                            functionType.setSize(0);
                        }
                    });
                    // All sizes were zeroed in the pass above before any summing starts. Totals
                    // therefore replace the running sums built by onScanItemAdded instead of
                    // adding to them.
                    functions.stream().forEach(new Consumer<FunctionType>() {
                        @Override
                        public void accept(FunctionType functionType) {
                            // Row type codes pick their list: 1 APK, 2 big, 3 audio, 4 video, 5
                            // download, 6 log, 8 image. A row whose type matches no case, such as
                            // an ad row, keeps size 0 and its old count. For example, a video list
                            // with files of 5 MB and 7 MB gives count 2 and size 12 MB.
                            switch (functionType.getType()) {
                                case 1:
                                    functionType.setFileCount(apkList.size());
                                    apkList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                                case 2:
                                    functionType.setFileCount(bigList.size());
                                    bigList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                                case 3:
                                    functionType.setFileCount(audioList.size());
                                    audioList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                                case 4:
                                    functionType.setFileCount(videoList.size());
                                    videoList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                                case 5:
                                    functionType.setFileCount(downloadList.size());
                                    downloadList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                                case 6:
                                    functionType.setFileCount(logList.size());
                                    logList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                                case 8:
                                    functionType.setFileCount(imageList.size());
                                    imageList.stream().forEach(new Consumer<FileModel>() {
                                        @Override
                                        public void accept(FileModel fileModel) {
                                            functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                } else {
                    for (FunctionType functionType : functions) {
                        // Each row is zeroed just before its own sum, which matches the separate
                        // zeroing pass in the stream branch.
                        functionType.setSize(0);
                        switch (functionType.getType()) {
                            case 1:
                                functionType.setFileCount(apkList.size());
                                for (FileModel fileModel : apkList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                            case 2:
                                functionType.setFileCount(bigList.size());
                                for (FileModel fileModel : bigList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                            case 3:
                                functionType.setFileCount(audioList.size());
                                for (FileModel fileModel : audioList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                            case 4:
                                functionType.setFileCount(videoList.size());
                                for (FileModel fileModel : videoList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                            case 5:
                                functionType.setFileCount(downloadList.size());
                                for (FileModel fileModel : downloadList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                            case 6:
                                functionType.setFileCount(logList.size());
                                for (FileModel fileModel : logList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                            case 8:
                                functionType.setFileCount(imageList.size());
                                for (FileModel fileModel : imageList) {
                                    functionType.setSize(functionType.getSize() + new File(fileModel.getPath()).length());
                                }
                                break;
                        }
                    }
                }

                // Every view change happens here on the UI thread, after all sums are done. Only
                // then is scanning cleared, so the detail screen receives final sizes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        scanning = false;
                        showToast("扫描结束");
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    // Scan type codes from the service map onto fixed rows of the list
    @Override
    public void onScanItemAdded(int type, long size, int count) {
        // Scan type codes differ from the row type codes. 3 goes to row 0, 21 to row 1, 4 to row
        // 2, 5 to row 3, 22 to row 4, 8 to row 5 and 2 to row 6. Other codes are ignored. These
        // positions rely on the insertion order in initData.
        switch (type) {
            case 21:
                functions.get(1).setFileCount(count);
                // The count is replaced but the size is added, so a row's size is the sum of all
                // reported sizes since its last reset. For example, reports of 2 MB and then 3 MB
                // leave 5 MB.
                functions.get(1).setSize(size + functions.get(1).getSize());
                recyclerView.getAdapter().notifyItemChanged(1);
                break;
            case 3:
                functions.get(0).setFileCount(count);
                functions.get(0).setSize(size + functions.get(0).getSize());
                recyclerView.getAdapter().notifyItemChanged(0);
                break;
            case 4:
                functions.get(2).setFileCount(count);
                functions.get(2).setSize(size + functions.get(2).getSize());
                recyclerView.getAdapter().notifyItemChanged(2);
                break;
            case 5:
                functions.get(3).setFileCount(count);
                functions.get(3).setSize(size + functions.get(3).getSize());
                recyclerView.getAdapter().notifyItemChanged(3);
                break;
            case 8:
                functions.get(5).setFileCount(count);
                functions.get(5).setSize(size + functions.get(5).getSize());
                recyclerView.getAdapter().notifyItemChanged(5);
                break;
            case 2:
                functions.get(6).setFileCount(count);
                functions.get(6).setSize(size + functions.get(6).getSize());
                recyclerView.getAdapter().notifyItemChanged(6);
                break;
            case 22:
                // For this row the size is added before the count is set, unlike the other cases.
                // Both changes still land before the single notify.
                functions.get(4).setSize(size + functions.get(4).getSize());
                functions.get(4).setFileCount(count);
                recyclerView.getAdapter().notifyItemChanged(4);
                break;
        }
    }

    /**
     * Handles the return from the detail screen that row clicks open with request code 200.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen must return a result code equal to 200 as well. Any other code, or a
        // missing or false IsClean extra, leaves the rows untouched.
        if (requestCode == 200 && resultCode == requestCode) {
            if (data != null && data.getBooleanExtra("IsClean", false)) {
                if (cleanBinder != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Sizes must be zeroed before rescanning because onScanItemAdded adds to
                        // the stored size. Without the reset, old totals would be counted twice.
                        functions.stream().forEach(new Consumer<FunctionType>() {
                            @Override
                            public void accept(FunctionType functionType) {
                                functionType.setSize(0);
                                functionType.setFileCount(0);
                            }
                        });
                    } else {
                        for (FunctionType type : functions) {
                            type.setSize(0);
                            type.setFileCount(0);
                        }
                    }
                    // Setting scanning blocks row clicks until the new onScanAllResult completes.
                    // The listener is registered again before the scan starts.
                    scanning = true;
                    cleanBinder.setOnScanAllListener(DeepCleanActivity.this);
                    cleanBinder.startFileScan();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cleanBinder != null) {
            // The listener is cleared before scans stop, so late scan callbacks no longer reach
            // this activity's views.
            cleanBinder.setOnScanAllListener(null);
            cleanBinder.stopAllScans();
        }
        hideProgressDialog();
        // Pairs with the bindService call in initData.
        unbindService(serviceConnection);
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Refreshes the storage summary on every resume, so a clean done elsewhere shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        long max = ByteFormatter.getInstance().getTotalSize();
        long free = ByteFormatter.getInstance().getAvailableSize();
        // The used fraction is (total minus free) divided by total, computed in float. With 64 GB
        // total and 10 GB free it is 54/64, or 0.84375.
        float percent = ((max - free) * 1.0f) / max;
        // Truncates rather than rounds, so 0.84375 becomes 84. The check below then finds 16
        // percent free, which counts as low.
        int showPercent = (int) (percent * 100f);
        progressView.setProgress(showPercent, 1000);
        percentText.setText(showPercent + "%");
        // Storage is low when under 20% of it is free.
        if (100 - showPercent < 20) {
            statusText.setText("存储空间不足");
        } else {
            statusText.setText("存储空间充足");
        }
        spaceText.setText("剩余空间：" + ByteFormatter.getInstance().formatSize(free) + " 共：" + ByteFormatter.getInstance().formatSize(max));
    }

    @Override
    public void initView() {

    }

    /**
     * The back icon only finishes the activity. Any scan still running is stopped in onDestroy.
     */
    @Override
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Blocks row clicks from the start, before the service has even connected.
        scanning = true;
        // The connection callback comes later on the main thread, so the view lookups further down
        // are done before any scan callback can touch them.
        bindService(new Intent(DeepCleanActivity.this, CleanService.class), serviceConnection, BIND_AUTO_CREATE);
        adNative = AdManager.getInstance().createAdNative(APP.getInstance());
        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#FFFFFF"));
        recyclerView = findViewById(R.id.recycler);
        progressView = findViewById(R.id.progress);
        percentText = findViewById(R.id.percent);
        statusText = findViewById(R.id.desc_text);
        spaceText = findViewById(R.id.space_text);
        backButton = findViewById(R.id.back_image);
        // Insertion order fixes the row positions that onScanItemAdded indexes into. The second
        // number is the row type used by onScanAllResult and convert. The description strings
        // passed here are replaced in convert for every known type.
        functions.add(new FunctionType("日志清理", 6, R.drawable.deepnormal_log, "发现47个大文件占用", "去处理"));
        functions.add(new FunctionType("大文件", 2, R.drawable.deepnormal_large, "发现47个大文件占用", "去处理"));
        functions.add(new FunctionType("我的音频", 3, R.drawable.deepnormal_music, "发现47个大文件占用", "去处理"));
        functions.add(new FunctionType("我的视频", 4, R.drawable.deepnormal_video, "视频看完忘了删，快来清理", "去处理"));
        functions.add(new FunctionType("下载清理", 5, R.drawable.deepnormal_download, "下载文件要定时清理哦", "去处理"));
        functions.add(new FunctionType("我的图片", 8, R.drawable.deepnormal_image, "下载文件要定时清理哦", "去处理"));
        functions.add(new FunctionType("APK 清理", 1, R.drawable.deepnormal_apk, "下载文件要定时清理哦", "去处理"));
        recyclerView.setLayoutManager(new LinearLayoutManager(DeepCleanActivity.this, LinearLayoutManager.VERTICAL, false));
        // The adapter wraps the same functions list, so changes made elsewhere only need a notify
        // call to appear.
        recyclerView.setAdapter(new CommonAdapter<FunctionType>(functions, activity, R.layout.item_deep_clean_list) {
            @Override
            public void bindItem(BaseViewHolder holder, int viewType, int position) {
                holder.getView(R.id.action_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks during a scan are refused, so the detail screen never receives a
                        // partial size.
                        if (scanning) {
                            showToast("正在扫描中...");
                            return;
                        }
                        // The row is looked up by the position captured at bind time. The type and
                        // current size are sent to the detail screen as the TYPE and SIZE extras.
                        FunctionType functionType = functions.get(position);
                        Intent intent = new Intent(DeepCleanActivity.this.activity, DeepCleanDetailActivity.class);
                        intent.putExtra("TYPE", functionType.getType());
                        intent.putExtra("SIZE", functionType.getSize());
                        startActivityForResult(intent, 200);
                    }
                });
            }

            @Override
            public void convert(BaseViewHolder holder, FunctionType data, int position) {
                LinearLayout infoLayout = holder.getView(R.id.info_layout);
                FrameLayout adLayout = holder.getView(R.id.ad_layout);
                // A non-null adView marks an ad row. Category rows show the info layout, and ad
                // rows show the ad container instead.
                if (data.adView == null) {
                    infoLayout.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.GONE);
                    TextView nameText = holder.getView(R.id.name_text);
                    TextView actionText = holder.getView(R.id.action_text);
                    TextView descText = holder.getView(R.id.desc_text);
                    TextView spaceText = holder.getView(R.id.space_text);
                    nameText.setText(data.getName());
                    ImageView icon = holder.getView(R.id.icon);
                    icon.setImageResource(data.getResId());
                    actionText.setText(data.getAction());
                    switch (data.getType()) {
                        case 8:
                            descText.setText("发现" + data.getFileCount() + "个图片文件占用");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                        case 6:
                            descText.setText("发现" + data.getFileCount() + "个日志文件占用");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                        // The download row shows a fixed line with no file count. All other types
                        // include the count in their text.
                        case 5:
                            descText.setText("下载文件要定时清理哦");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                        case 4:
                            descText.setText("发现" + data.getFileCount() + "个视频文件占用");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                        case 3:
                            descText.setText("发现" + data.getFileCount() + "个音频文件占用");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                        case 2:
                            descText.setText("发现" + data.getFileCount() + "个大文件占用");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                        case 1:
                            descText.setText("发现" + data.getFileCount() + "个安装包文件占用");
                            spaceText.setText(ByteFormatter.getInstance().formatSize(data.getSize()) + "空间");
                            break;
                    }
                } else {
                    infoLayout.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    // A rebound ad row may still hold an older view, so the container is emptied
                    // first.
                    adLayout.removeAllViews();
                    // A view can have only one parent, and adding it while still attached to
                    // another container would throw. That old container is emptied so the same ad
                    // view can move between recycled rows.
                    if (data.adView.getParent() != null) {
                        ((ViewGroup) data.adView.getParent()).removeAllViews();
                    }
                    adLayout.addView(data.adView);
                }
            }
        });
        // Runs last, after the adapter is set, because loadExpressAd may notify the adapter
        // immediately when an ad view already exists.
        loadExpressAd();
    }

    /**
     * Supplies the layout the base activity inflates. The view ids looked up in initData must
     * exist in it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_deep_clean;
    }
}
