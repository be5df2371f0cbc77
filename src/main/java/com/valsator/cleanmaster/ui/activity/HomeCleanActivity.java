/*
 * Shows the junk files found by a bound CleanService, lets the user pick which to delete, and runs
 * the cleaning. Once the service connects, the media scan and the spinner start. Local broadcasts
 * then report progress and the end of the scan, and each one rebuilds the shared items list into
 * sections of a type header followed by that type's files. The adapter, the header and file click
 * handlers and the cleaning callback all read and change that same list and the running
 * selectedSize total. The clean button does nothing until cleanBinder has been set by the
 * connection. A native ad is loaded into adCard when the user has agreed.
 */
package com.valsator.cleanmaster.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yjx.baselib.base.BaseActivity;
import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.R.drawable;
import com.valsator.cleanmaster.R.id;
import com.valsator.cleanmaster.R.layout;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;
import com.valsator.cleanmaster.service.CleanService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import unnamed.AdManager;
import unnamed.ByteFormatter;
import unnamed.ItemBinder;
import unnamed.PermissionHelper;
import unnamed.StatusBarHelper;

/**
 * The three MediaPlayer callbacks below have empty bodies; onError returns false, which under
 * MediaPlayer's contract means the completion callback would follow an error.
 */
public class HomeCleanActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    /**
     * Shows a formatted byte count: the SIZE extra at start, the binder's getCleanedSize value
     * during the scan, then selectedSize after toggles and cleaned items.
     */
    private TextView sizeText;

    private MBaseAdapter<BaseModel> adapter;

    private ImageView backButton;

    private RecyclerView recyclerView;

    /**
     * Flat list of section headers (FileTimeTypeModel) each followed by its files (FileModel). The
     * same instance is given to the adapter and to the cleaning call, so every change here must be
     * followed by a notify call for the RecyclerView to match.
     */
    private List<BaseModel> items =new ArrayList<>();


    /**
     * Set when the service connects and cleared on disconnect. The clean button checks it for
     * null; the broadcast receiver and buildItems call it directly.
     */
    private CleanService.CleanBinder cleanBinder;

    private TextView cleanButton;

    private TextView statusText;

    private ImageView scanIcon;

    /**
     * Holds the rendered ad view; emptied when the user dislikes the ad.
     */
    CardView adCard;

    /**
     * Visible while scanning and cleaning; swapped for resultLayout when cleaning finishes.
     */
    private LinearLayout scanLayout;

    private LinearLayout resultLayout;

    private TextView cleanResultText;

    private TextView cleanedText;


    /**
     * Made visible together with resultLayout once cleaning finishes.
     */
    private NestedScrollView listScroll;


    /**
     * Created lazily by startScanAnimation and reused for both scanning and cleaning.
     */
    private ObjectAnimator rotateAnimator;

    private MediaPlayer mediaPlayer;


    FrameLayout adContainer;

    TTAdNative adNative;

    /**
     * The scan starts as soon as the bind completes, with no user action, so the receiver's
     * broadcasts can only arrive after this has run.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if CleanService's onBind returns a CleanBinder.
            cleanBinder = (CleanService.CleanBinder) service;
            runOnUiThread(() -> {
                cleanBinder.startMediaScan();
                startScanAnimation();
                // Status text reads "Scanning...".
                statusText.setText("扫描中...");

            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, the clean button's null check turns further clicks into
            // no-ops.
            cleanBinder = null;
        }
    };

    /**
     * Kept so onDestroy can release the loaded ad.
     */
    private TTNativeExpressAd expressAd;

    @Override
    public int getLayoutId() {
        return layout.activity_home_clean;
    }

    @Override
    public void initView() {
        // Opens the deep clean screen and closes this one, so back does not return here.
        findViewById(id.vip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigate(DeepCleanActivity.class);
                finish();
            }
        });
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Sets the app-wide debug flag and closes this screen.
        findViewById(id.agreement_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                APP.getInstance().setDebug(true);
                HomeCleanActivity.this.finish();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the service connects are ignored.
                if (cleanBinder != null) {
                    startScanAnimation();
                    // Status text reads "Cleaning...".
                    statusText.setText("清理中...");
                    // The live items list is handed to the binder, and the callback below removes
                    // each cleaned entry from that same list.
                    cleanBinder.startCleaningByMode(items, 16, new CleanService.CleanCallback() {
                        @Override
                        public void onItemCleaned(BaseModel item, long cleanedSize) {
                            // Moves the item's size from the remaining selection to the cleaned
                            // total, clamping the remainder at zero. Example: selectedSize 5,000
                            // and an item of 6,000 gives -1,000, clamped to 0, while the cleaned
                            // total grows by 6,000.
                            selectedSize -= cleanedSize;
                            // Qualified with the activity because the callback parameter named
                            // cleanedSize hides the field; the bare name here is the parameter.
                            HomeCleanActivity.this.cleanedSize += cleanedSize;
                            if (selectedSize <= 0) {
                                selectedSize = 0;
                            }
                            sizeText.setText(ByteFormatter.getInstance().formatSize(selectedSize));
                            // Removing an entry shifts every later position, so the whole list is
                            // refreshed instead of one row.
                            items.remove(item);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onCleanFinished() {
                            // Stops the spinner, hides the ad, swaps the scan area for the result
                            // area and reports the accumulated cleanedSize as "Cleaned X of junk".
                            pauseScanAnimation();
                            statusText.setText("");
                            cleanResultText.setText("清理结束");
                            adContainer.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            scanLayout.setVisibility(View.GONE);
                            listScroll.setVisibility(View.VISIBLE);
                            cleanedText.setText("已清理"+ByteFormatter.getInstance().formatSize(cleanedSize)+"垃圾");

                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setStatusBarColor(activity, Color.parseColor("#0D9CFC"));
        // Created here so loadNativeAd, called at the end of this method, has a loader to use.
        adNative = AdManager.getInstance().createAdNative(APP.getInstance());

        sizeText = findViewById(id.size_text);
        statusText = findViewById(id.status_text);
        adCard = findViewById(id.ad_card);
        cleanedText = findViewById(id.cleanded);
        listScroll = findViewById(id.result_list_scroll);
        scanLayout = findViewById(id.scan_layout);
        resultLayout = findViewById(id.result_container);
        cleanResultText = findViewById(id.result_title);
        scanIcon = findViewById(id.scan_icon);
        // Initial figure comes from the launching intent's SIZE extra, defaulting to 0 when
        // absent; the scan broadcasts later replace it.
        selectedSize = getIntent().getLongExtra("SIZE", 0);
        sizeText.setText(ByteFormatter.getInstance().formatSize(selectedSize));
        backButton = findViewById(id.back_button);
        recyclerView = findViewById(id.file_list);
        cleanButton = findViewById(id.clean_button);
        adContainer = findViewById(id.ad_container);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter wraps the items field itself, so buildItems and the click handlers change
        // what it shows directly.
        adapter = new CleanListAdapter(items, activity);
        // Header rows: this delegate claims every FileTimeTypeModel.
        adapter.addItemDelegate(new ItemBinder<BaseModel>() {
            @Override
            public boolean isForItem(BaseModel item, int position) {
                if (item instanceof FileTimeTypeModel)
                    return true;
                return false;
            }

            @Override
            public int getLayoutRes() {
                return layout.item_file_type;
            }

            @Override
            public void bind(BaseViewHolder holder, BaseModel item, int position) {
                FileTimeTypeModel fileTypeModel = (FileTimeTypeModel) item;
                TextView fileTypeText = holder.getView(id.result_title);
                TextView fileTotal = holder.getView(id.file_total);
                fileTotal.setText(ByteFormatter.getInstance().formatSize(fileTypeModel.getTotalSize()));
                ImageView fileCheck = holder.getView(id.file_check_icon);
                if (fileTypeModel.isSelect()) {
                    fileCheck.setImageResource(drawable.ic_check_circle);
                } else {
                    fileCheck.setImageResource(drawable.ic_check_circle_outline);
                }
                ImageView fileExpand = holder.getView(id.file_expand_icon);
                fileExpand.setVisibility(View.VISIBLE);
                if (fileTypeModel.isExpand()) {
                    fileExpand.setImageResource(drawable.ic_expand_less);
                } else {
                    fileExpand.setImageResource(drawable.ic_expand_more);
                }

                // Labels by type code: 3 log files, 5 video, 4 audio, 8 images, 2 APK packages, 7
                // archives. Codes outside these six leave the label text unchanged; buildItems
                // only creates headers for 3, 2 and 7.
                if (fileTypeModel.getTimeType() == 3) {
                    fileTypeText.setText("日志文件");
                } else if (fileTypeModel.getTimeType() == 5) {
                    fileTypeText.setText("视频文件");
                } else if (fileTypeModel.getTimeType() == 4) {
                    fileTypeText.setText("音频文件");
                } else if (fileTypeModel.getTimeType() == 8) {
                    fileTypeText.setText("图片文件");
                } else if (fileTypeModel.getTimeType() == 2) {
                    fileTypeText.setText("APK 安装包");

                } else if (fileTypeModel.getTimeType() == 7) {
                    fileTypeText.setText("压缩包");

                }

            }
        });
        // File rows: claims a FileModel only for types 2, 3 and 7, the same three types buildItems
        // groups, so any other FileModel is not matched by this delegate.
        adapter.addItemDelegate(new ItemBinder<BaseModel>() {
            @Override
            public boolean isForItem(BaseModel item, int position) {
                if (item instanceof FileModel) {
                    FileModel fileModel = (FileModel) item;
                    return fileModel.getFileType() == 2 ||
                            fileModel.getFileType() == 3 || fileModel.getFileType() == 7;
                }
                return false;
            }

            @Override
            public int getLayoutRes() {
                return layout.item_file;
            }

            @Override
            public void bind(BaseViewHolder holder, BaseModel item, int position) {
                FileModel fileModel = (FileModel) item;

                // RecyclerView still lays out a row for every item, so a file whose section is
                // collapsed is hidden by making it GONE and giving it a 0 by 0 size; the params
                // are applied after both branches.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (!fileModel.isShow()) {
                    holder.itemView.setVisibility(View.GONE);
                    params.height = 0;
                    params.width = 0;
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    TextView fileName = holder.getView(id.file_name);
                    TextView fileSize = holder.getView(id.file_size);
                    ImageView imageView = holder.getView(id.file_icon);
                    // The displayed name is the last path segment; the size is the same
                    // getTotalSpace value summed into section totals and selectedSize.
                    File file = new File(fileModel.getPath());
                    fileName.setText(file.getName());
                    fileSize.setText(ByteFormatter.getInstance().formatSize(fileModel.getTotalSpace()));
                    ImageView iconView = holder.getView(id.file_check_icon);
                    if (fileModel.isSelect()) {
                        iconView.setImageResource(drawable.ic_check_circle);
                    } else {
                        iconView.setImageResource(drawable.ic_check_circle_outline);
                    }
                    // Picks the icon from the file extension. endsWith is case-sensitive, so
                    // "report.PDF" gets the unknown-file icon, not the PDF one.
                    if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
                        imageView.setImageResource(drawable.ic_file_doc);
                    } else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
                        imageView.setImageResource(drawable.ic_file_excel);
                    } else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
                        imageView.setImageResource(drawable.ic_file_ppt);
                    } else if (file.getName().endsWith(".pdf")) {
                        imageView.setImageResource(drawable.ic_file_pdf);
                    } else if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        imageView.setImageResource(drawable.ic_file_img);
                    } else if (file.getName().endsWith(".mp3")) {
                        imageView.setImageResource(drawable.ic_file_music);
                    } else if (file.getName().endsWith(".zip") || file.getName().endsWith(".rar") || file.getName().endsWith(".7z")) {
                        imageView.setImageResource(drawable.ic_file_zip);
                    } else if (file.getName().endsWith(".txt")) {
                        imageView.setImageResource(drawable.ic_file_txt);
                    } else if (file.getName().endsWith(".apk")) {
                        imageView.setImageResource(drawable.ic_fts_20);
                    } else {
                        imageView.setImageResource(drawable.ic_file_unknow);
                    }
                }
                holder.itemView.setLayoutParams(params);
            }
        });
        recyclerView.setAdapter(adapter);
        // BIND_AUTO_CREATE starts CleanService if needed; scanning begins in cleanConnection once
        // this bind completes.
        bindService(new Intent(this, CleanService.class), cleanConnection, BIND_AUTO_CREATE);
        // The scanner reports through two actions: progress ("doing") and completion ("finish"),
        // both handled by scanReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.scan.recommend.doing");
        intentFilter.addAction("com.action.scan.recommend.finish");
        // Registered through LocalBroadcastManager, so only broadcasts sent in this process reach
        // it; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, intentFilter);
        loadNativeAd();
    }

    /**
     * Loads one express ad and puts it into adCard once it renders. Nothing is requested until the
     * user has agreed.
     */
    private void loadNativeAd() {
        if (!APP.getInstance().isAgreed()){
            return;
        }
        // Accepted width is the screen width in dp minus 30; for example, a screen that pxToDp
        // reports as 360 dp asks for a 330 dp wide ad.
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID").setExpressViewAcceptedSize(PermissionHelper.pxToDp(PermissionHelper.getScreenWidth(this), this) - 30, 0).setAdCount(1).build();
        // Load errors are ignored, leaving adCard as laid out.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used, matching the count of 1 requested in the slot.
                if (ads != null && ads.size() != 0) {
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

                        // The rendered view replaces anything already in adCard, so a repeated
                        // render does not stack views.
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            adCard.removeAllViews();
                            adCard.addView(view);
                        }
                    });
                    // Choosing a dislike reason removes the ad from the card.
                    expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            adCard.removeAllViews();

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onShow() {

                        }
                    });
                    // Download progress callbacks have empty bodies.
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
                    // Called after all listeners are attached, so the render result reaches
                    // onRenderSuccess or onRenderFail above.
                    expressAd.render();
                }
            }
        });
    }

    @Override
    public void initListener() {
    }

    /**
     * Shown when the scan ends with nothing found. Title "Notice", message "No junk found for now,
     * run a deep scan?". Cancel closes this screen; confirm opens the deep clean screen and then
     * closes this one.
     */
    private void showDeepScanDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("暂时没扫描到垃圾，是否进行深度扫描").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigate(DeepCleanActivity.class);
                finish();
            }
        }).create().show();
    }

    /**
     * Running byte total of the selected files. Set from the SIZE extra, replaced at scan end,
     * adjusted by checkbox toggles and decreased by cleaned items.
     */
    private long selectedSize;
    /**
     * Grows by each item's size in onItemCleaned; shown in the result text when cleaning finishes.
     */
    private long cleanedSize = 0;

    /**
     * Stops any scan still running on the binder, unregisters the receiver, pauses the spinner,
     * releases player and ad, and unbinds from the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The binder is null if the service never connected, so the scan stop is skipped then.
        if (cleanBinder != null)
            cleanBinder.stopAllScans();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        pauseScanAnimation();
        releaseMediaPlayer();
        hideProgressDialog();
        // The unbind comes after stopAllScans, which still needs the binder connection.
        unbindService(cleanConnection);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * The animator is created once on first use and reused. start is called only when it is not
     * already running or was paused by the end of the scan. One linear turn takes 2500 ms, so the
     * icon spins at a steady speed.
     */
    private void startScanAnimation() {
        if (rotateAnimator == null) {
            // With a single value, ObjectAnimator reads the start angle from the icon's current
            // rotation when the animation starts.
            rotateAnimator = ObjectAnimator.ofFloat(scanIcon, "rotation", 360f);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(2500);
        }
        if (!rotateAnimator.isRunning() || rotateAnimator.isPaused()) {
            rotateAnimator.start();
        }
    }

    /**
     * Pausing keeps the icon at its current angle; isPaused then returns true, so the next
     * startScanAnimation call starts it again.
     */
    private void pauseScanAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }


    /**
     * Null-safe and nulls the field, so calling it again does nothing.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    // 操作相关广播
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.action.scan.recommend.doing".equals(intent.getAction())) {
                // During the scan the header figure shows the binder's getCleanedSize value rather
                // than selectedSize.
                sizeText.setText(ByteFormatter.getInstance().formatSize(cleanBinder.getCleanedSize()));
                buildItems();

            } else if ("com.action.scan.recommend.finish".equals(intent.getAction())) {
                // Status text reads "Scan finished".
                statusText.setText("扫描结束");
                pauseScanAnimation();
                buildItems();

                // Taken after buildItems, which has marked every grouped file selected, so this
                // becomes the starting selection total.
                selectedSize = cleanBinder.getCleanedSize();

                // The dialog needs both a zero size and an empty result list.
                if (selectedSize == 0 && cleanBinder.getMediaFiles().isEmpty()) {
                    showDeepScanDialog();
                }
            }
        }
    };

    /**
     * Per-section sums are fields, not locals, because the anonymous Consumer classes in
     * buildItems cannot assign to local variables of the enclosing method.
     */
    private long logTotal;
    private long apkTotal;

    private long zipTotal;

    // Groups scanned files into log, APK and archive sections, each file selected by default
    private void buildItems() {
        // Rebuilt from scratch on every broadcast, with the section totals reset. Every grouped
        // file is marked selected again, so toggles made during the scan are overwritten by the
        // next rebuild.
        items.clear();
        logTotal = 0;
        apkTotal = 0;
        zipTotal = 0;
        // With no results the list is shown empty and no headers are added.
        if (cleanBinder.getMediaFiles().isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Streams need API 24 (N); the else branch does the same work with loops. Both produce the
        // same order: log section, then APK, then archives. Example: files [APK 10, log 5, archive
        // 2, log 3] become [log header 8, log 5, log 3, APK header 10, APK 10, archive header 2,
        // archive 2].
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            List<FileModel> logFiles = cleanBinder.getMediaFiles().stream().filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel fileModel) {
                    return fileModel.getFileType() == 3;
                }
            }).collect(Collectors.toList());
            // A section and its header are added only when the filter found at least one file of
            // that type.
            if (!logFiles.isEmpty()) {
                FileTimeTypeModel logHeader = new FileTimeTypeModel(3, true);
                logFiles.stream().forEach(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) {
                        baseModel.setSelect(true);
                        FileModel fileModel = (FileModel) baseModel;
                        logTotal += fileModel.getTotalSpace();
                    }
                });
                // The header shows the sum of its files' getTotalSpace values, all counted because
                // every file was just selected.
                logHeader.setTotalSize(logTotal);
                items.add(logHeader);
                items.addAll(logFiles);
            }
            List<FileModel> apkFiles = cleanBinder.getMediaFiles().stream().filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel fileModel) {
                    return fileModel.getFileType() == 2;
                }
            }).collect(Collectors.toList());

            if (!apkFiles.isEmpty()) {
                apkFiles.stream().forEach(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) {
                        baseModel.setSelect(true);
                        FileModel fileModel = (FileModel) baseModel;
                        apkTotal += fileModel.getTotalSpace();
                    }
                });
                FileTimeTypeModel apkHeader = new FileTimeTypeModel(2, true);
                apkHeader.setTotalSize(apkTotal);
                items.add(apkHeader);
                items.addAll(apkFiles);
            }
            List<FileModel> zipFiles = cleanBinder.getMediaFiles().stream().filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel fileModel) {
                    return fileModel.getFileType() == 7;
                }
            }).collect(Collectors.toList());

            if (!zipFiles.isEmpty()) {
                zipFiles.stream().forEach(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) {
                        baseModel.setSelect(true);
                        FileModel fileModel = (FileModel) baseModel;
                        zipTotal += fileModel.getTotalSpace();
                    }
                });
                FileTimeTypeModel zipHeader = new FileTimeTypeModel(7, true);
                zipHeader.setTotalSize(zipTotal);
                items.add(zipHeader);
                items.addAll(zipFiles);
            }

        } else {
            // Loop version for devices below API 24; it builds the same sections as the stream
            // branch.
            List<FileModel> logFiles = new ArrayList<>();
            for (FileModel fileModel : cleanBinder.getMediaFiles()) {
                if (fileModel.getFileType() == 3) {
                    logFiles.add(fileModel);
                }
            }
            if (!logFiles.isEmpty()) {
                FileTimeTypeModel logHeader = new FileTimeTypeModel(3, true);

                for (BaseModel baseModel : logFiles) {

                    baseModel.setSelect(true);
                    FileModel fileModel = (FileModel) baseModel;
                    logTotal += fileModel.getTotalSpace();
                }
                logHeader.setTotalSize(logTotal);
                items.add(logHeader);
                items.addAll(logFiles);
            }
            List<FileModel> apkFiles = new ArrayList<>();
            for (FileModel fileModel : cleanBinder.getMediaFiles()) {
                if (fileModel.getFileType() ==2) {
                    apkFiles.add(fileModel);
                }
            }
            if (!apkFiles.isEmpty()) {

                for (BaseModel baseModel : apkFiles) {
                    baseModel.setSelect(true);
                    FileModel fileModel = (FileModel) baseModel;
                    apkTotal += fileModel.getTotalSpace();
                }
                FileTimeTypeModel apkHeader = new FileTimeTypeModel(2, true);
                apkHeader.setTotalSize(apkTotal);
                items.add(apkHeader);
                items.addAll(apkFiles);

            }

            List<FileModel> zipFiles = new ArrayList<>();
            for (FileModel fileModel : cleanBinder.getMediaFiles()) {
                if (fileModel.getFileType() == 7) {
                    zipFiles.add(fileModel);
                }
            }
            if (!zipFiles.isEmpty()) {


                for (BaseModel baseModel : zipFiles) {
                    baseModel.setSelect(true);

                    FileModel fileModel = (FileModel) baseModel;
                    zipTotal += fileModel.getTotalSpace();

                }
                FileTimeTypeModel zipHeader = new FileTimeTypeModel(7, true);
                zipHeader.setTotalSize(zipTotal);
                items.add(zipHeader);
                items.addAll(zipFiles);

            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds row click handlers on top of the delegates. Each handler captures the bound position
     * and reads items at that index when clicked.
     */
    private class CleanListAdapter extends MBaseAdapter<BaseModel> {

        public CleanListAdapter(List<BaseModel> data, Context context) {
            super(data, context);
        }

        @Override
        public void bindItem(BaseViewHolder holder, int viewType, int position) {
            // Header-row handlers: both act only when the item at the position is a
            // FileTimeTypeModel.
            if (viewType == 0) {
                // Header checkbox: flips the header, resets its total to 0, sets every file of the
                // same type to the header's new state, re-adds the selected files' sizes, then
                // recomputes selectedSize over all sections. Example: log files 5 and 3 and an APK
                // file 10 all selected; unchecking the log header gives header total 0 and
                // selectedSize 10; checking it again gives 8 and 18.
                holder.getView(id.file_check_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseModel baseModel = items.get(position);
                        if (baseModel instanceof FileTimeTypeModel) {
                            FileTimeTypeModel fileTypeModel = (FileTimeTypeModel) baseModel;
                            fileTypeModel.setSelect(!fileTypeModel.isSelect());
                            fileTypeModel.setTotalSize(0);
                             if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                                items.stream().filter(new Predicate<BaseModel>() {
                                    @Override
                                    public boolean test(BaseModel model) {
                                        if (model instanceof FileModel) {
                                            FileModel fileModel = (FileModel) model;
                                            return fileModel.getFileType() == fileTypeModel.getTimeType();
                                        }
                                        return false;
                                    }
                                }).forEach(model -> {
                                    FileModel fileModel = (FileModel) model;
                                    fileModel.setSelect(fileTypeModel.isSelect());
                                    if (fileModel.isSelect())
                                        fileTypeModel.setTotalSize(fileTypeModel.getTotalSize() + fileModel.getTotalSpace());
                                });

                                 // Recounted over the whole list, not adjusted by a difference, so
                                 // other sections' selections stay included.
                                 selectedSize =0;

                                items.stream().filter(new Predicate<BaseModel>() {
                                    @Override
                                    public boolean test(BaseModel baseModel) {
                                        if (baseModel instanceof FileModel) {

                                            return  baseModel.isSelect();
                                        }
                                        return false;
                                    }
                                }     ).forEach(new Consumer<BaseModel>() {
                                    @Override
                                    public void accept(BaseModel model) {
                                        if (model instanceof  FileModel) {
                                            selectedSize += ((FileModel) model).getTotalSpace();
                                        }
                                    }
                                });

                            } else {
                                for (BaseModel model : items) {
                                    if (model instanceof FileModel) {
                                        FileModel fileModel = (FileModel) model;
                                        if (fileModel.getFileType() == fileTypeModel.getTimeType()) {
                                            fileModel.setSelect(fileTypeModel.isSelect());
                                            if (fileModel.isSelect())
                                                fileTypeModel.setTotalSize(fileTypeModel.getTotalSize() + fileModel.getTotalSpace());
                                        }
                                    }
                                }
                                 selectedSize = 0;
                                for (BaseModel model : items) {
                                    if (model instanceof FileModel) {
                                        if (model.isSelect()) {
                                            if (model instanceof FileModel) {
                                                selectedSize += ((FileModel) model).getTotalSpace();
                                            }
                                        }
                                    }
                                };



                            }


                            sizeText.setText(ByteFormatter.getInstance().formatSize(selectedSize));
                            // Refreshes the header and the rows after it, which covers that
                            // section's files.
                            notifyItemRangeChanged(position, recyclerView.getAdapter().getItemCount());

                        }
                    }
                });
                // Header row tap: flips expand and sets isShow on each file of the same type; the
                // full refresh lets the file delegate collapse or restore those rows.
                holder.getView(id.file_type_row).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseModel baseModel = items.get(position);
                        if (baseModel instanceof FileTimeTypeModel) {
                            FileTimeTypeModel fileTypeModel = (FileTimeTypeModel) baseModel;
                            fileTypeModel.setExpand(!fileTypeModel.isExpand());
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                items.stream().filter(new Predicate<BaseModel>() {
                                    @Override
                                    public boolean test(BaseModel baseModel) {
                                        if (baseModel instanceof FileModel) {
                                            FileModel fileModel = (FileModel) baseModel;
                                            return fileModel.getFileType() == fileTypeModel.getTimeType()
                                                    ;
                                        }
                                        return false;
                                    }
                                }).forEach(new Consumer<BaseModel>() {
                                    @Override
                                    public void accept(BaseModel baseModel) {
                                        if (baseModel instanceof FileModel) {
                                            FileModel fileModel = (FileModel) baseModel;
                                            fileModel.setShow(fileTypeModel.isExpand());

                                        }

                                    }
                                });

                            } else {
                                for (BaseModel model : items) {
                                    if (model instanceof FileModel) {
                                        FileModel fileModel = (FileModel) model;
                                        if (fileModel.getFileType() == fileTypeModel.getTimeType()) {
                                            fileModel.setShow(fileTypeModel.isExpand());
                                        }
                                    }
                                }
                            }

                            notifyDataSetChanged();
                        }
                    }
                });

            } else if (viewType == 1) {


                // File checkbox: flips the file, then updates the matching header's total and
                // selectedSize by the file's size. Deselecting also unchecks the header; selecting
                // never re-checks it. Example: log header 8, selectedSize 18, file 5 unchecked
                // gives 3 and 13 with the header cleared; checking it again gives 8 and 18 with
                // the header still unchecked.
                holder.getView(id.file_check_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseModel baseModel = items.get(position);
                        if (baseModel instanceof FileModel) {
                            FileModel fileModel = (FileModel) baseModel;
                            fileModel.setSelect(!fileModel.isSelect());


                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                items.stream().filter(new Predicate<BaseModel>() {
                                    @Override
                                    public boolean test(BaseModel model) {
                                        if (model instanceof FileTimeTypeModel) {
                                            FileTimeTypeModel fileTypeModel = (FileTimeTypeModel) model;
                                            return fileTypeModel.getTimeType() == fileModel.getFileType()
                                                    ;
                                        }
                                        return false;
                                    }
                                }).forEach(fileTypeModel -> {
                                    // Each header whose type code matches the file's type gets the
                                    // same adjustment; the loop branch below does the same inline.
                                    updateFileSelection(fileModel, fileTypeModel);
                                });


                            } else {
                                for (BaseModel model : items) {
                                    if (model instanceof FileTimeTypeModel) {
                                        FileTimeTypeModel fileTypeModel = (FileTimeTypeModel) model;
                                        if (fileTypeModel.getTimeType() == fileModel.getFileType()) {
                                            if (fileModel.isSelect()) {
                                                fileTypeModel.setTotalSize(fileTypeModel.getTotalSize() + fileModel.getTotalSpace());
                                                selectedSize += fileModel.getTotalSpace();

                                            } else {
                                                fileTypeModel.setTotalSize(fileTypeModel.getTotalSize() - fileModel.getTotalSpace());
                                                selectedSize -= fileModel.getTotalSpace();
                                                fileTypeModel.setSelect(false);
                                            }
                                            notifyItemChanged(items.indexOf(fileTypeModel));

                                        }

                                    }
                                }
                            }
                            sizeText.setText(ByteFormatter.getInstance().formatSize(selectedSize));

                            // Redraws the file's own row so its check icon follows the new state.
                            notifyItemChanged(position);
                        }
                    }
                });
            }


        }

        /**
         * Adds or subtracts the file's size from the header total and selectedSize according to
         * the file's new state, clears the header's check when the file was deselected, and
         * redraws the header at its current index in items.
         */
        private void updateFileSelection(FileModel fileModel, BaseModel model) {
            FileTimeTypeModel fileTypeModel = (FileTimeTypeModel) model;
            if (fileModel.isSelect()) {
                fileTypeModel.setTotalSize(fileTypeModel.getTotalSize() + fileModel.getTotalSpace());
                selectedSize += fileModel.getTotalSpace();
            } else {
                fileTypeModel.setTotalSize(fileTypeModel.getTotalSize() - fileModel.getTotalSpace());
                selectedSize -= fileModel.getTotalSpace();
                fileTypeModel.setSelect(false);
            }
            notifyItemChanged(items.indexOf(fileTypeModel));
        }

    }


}
