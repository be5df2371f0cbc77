/*
 * Scans the device's file tree, installed packages, recently used apps and a fixed set of Wx
 * directories on background threads, and reports the results to screens through listener
 * interfaces on the main looper. Each scan is a Thread subclass that sends Message objects, and
 * uiHandler's what codes pick which result list or total each message updates. The file and media
 * scans send through a ScanMessages filter, so only messages from the scan currently held in
 * fileScanThread or mediaScanThread are applied. Results live in CopyOnWriteArrayList fields that
 * CleanBinder hands to callers as they are. CleanThread deletes the selected FileModels and
 * reports each one, then the end, through a CleanCallback.
 */
package com.valsator.cleanmaster.service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.model.AppModel;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.WxModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import unnamed.ByteFormatter;
import unnamed.FileUtils;

public class CleanService extends Service {
    /**
     * what codes for uiHandler messages. The same values also serve as FileModel file types and
     * WxModel types, and the names don't always match the content: MSG_PHOTO carries APK-named
     * files into packageFiles, while as a WxModel type it keeps image-named files.
     */
    private static final int MSG_DOCUMENT = 1;
    private static final int MSG_PHOTO = 2;
    private static final int MSG_LOG = 3;
    private static final int MSG_AUDIO = 4;
    private static final int MSG_VIDEO = 5;
    private static final int MSG_APK = 6;
    private static final int MSG_OTHER = 7;
    private static final int MSG_IMAGE = 8;
    /**
     * Sent by both the media scan and the Wx scan when their run ends.
     */
    private static final int MSG_COMPLETE = 9;
    /**
     * Sent only by the media scan, for APK- and log-named files; the handler adds them to
     * mediaFiles and their size to cleanedSize, and a clean run in this mode subtracts again.
     */
    private static final int MSG_MEDIA = 16;
    private static final int MSG_INSTALLED_APPS = 17;
    private static final int MSG_WX = 18;
    private static final int MSG_RUNNING_APP = 19;
    /**
     * Sent once when a file walk ends; the handler answers with onScanAllResult and does no size
     * bookkeeping for it.
     */
    private static final int MSG_FILE_SCAN_FINISHED = 20;
    /**
     * Files over 20 * 1024 * 1024 bytes; such a file is also sent with its type and download
     * messages.
     */
    private static final int MSG_LARGE = 21;
    private static final int MSG_DOWNLOAD = 22;

    /**
     * These fields hold the current scan of each kind. ScanMessages compares against
     * fileScanThread and mediaScanThread, so nulling or replacing those two fields silences the
     * old scan's messages.
     */
    private FileScanThread fileScanThread;
    private InstalledAppScanThread installedAppScanThread;
    private WxScanThread wxScanThread;
    private MediaScanThread mediaScanThread;
    private CleanThread cleanThread;
    private RecentAppScanThread recentAppScanThread;
    /**
     * Background threads iterate or change these lists while the main looper adds to them:
     * CleanThread removes from mediaFiles and the Wx thread iterates wxModels. Their iterators
     * walk a snapshot, so neither side throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<WxModel> wxModels = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> packageFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> videoFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> apkFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> audioFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> logFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> documentFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> otherFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> imageFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> mediaFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AppModel> installedApps = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AppModel> runningApps = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> largeFiles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FileModel> downloadFiles = new CopyOnWriteArrayList<>();
    /**
     * mainHandler runs plain Runnables on the main looper (delayed size reports and clean
     * callbacks); uiHandler dispatches the scans' messages by what.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper, so the lists and totals it touches change on that thread, apart
     * from CleanThread's media bookkeeping. ScanMessages calls handleMessage directly, while the
     * Wx, installed-app and recent-app threads send to uiHandler itself.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Handled first and returned from, so this message needs no obj.
            if (msg.what == MSG_FILE_SCAN_FINISHED) {
                if (scanAllListener != null) {
                    // documentFiles is not among the lists passed here.
                    scanAllListener.onScanAllResult(logFiles, largeFiles, audioFiles, videoFiles, downloadFiles, imageFiles, packageFiles);
                }
                return;
            }
            // 媒体文件计入 cleanedSize，其余携带文件的消息计入 scannedSize
            if (msg.what == MSG_MEDIA) {
                FileModel data = (FileModel) msg.obj;
                addCleanedSize(data.getTotalSpace());
            } else if (msg.what != MSG_COMPLETE && msg.what != MSG_INSTALLED_APPS
                    && msg.what != MSG_WX && msg.what != MSG_RUNNING_APP) {
                // Reached by the file scan's type, large and download messages; the cast assumes
                // every one of them carries a FileModel.
                FileModel data = (FileModel) msg.obj;
                // classifyFile sends one file in up to three messages in a row; its size counts
                // once.
                if (data != lastScannedFile) {
                    // Example: a 25 MiB video under a /Download/ directory arrives as MSG_LARGE,
                    // MSG_DOWNLOAD and MSG_VIDEO with one model; the first sets lastScannedFile
                    // and adds 26,214,400 bytes, and the next two match it and add nothing.
                    lastScannedFile = data;
                    addScannedSize(data.getTotalSpace());
                }
            } else if (msg.what == MSG_COMPLETE) {
                // The media scan and the Wx scan both end here with the same onScanFinished.
                if (scanListener != null) {
                    scanListener.onScanFinished();
                }
            }
            // The ifs below are separate, but each tests a distinct code, so one message updates
            // at most one list.
            if (msg.what == MSG_DOCUMENT) {
                // Document files are collected but reported to no listener.
                documentFiles.add((FileModel) msg.obj);
            }
            if (msg.what == MSG_LOG) {
                logFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    // The count is the list size after this item was added, so the first log file
                    // reports 1.
                    scanAllListener.onScanItemAdded(MSG_LOG, ((FileModel) msg.obj).getTotalSpace(), logFiles.size());
                }
            }
            if (msg.what == MSG_VIDEO) {
                videoFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    scanAllListener.onScanItemAdded(MSG_VIDEO, ((FileModel) msg.obj).getTotalSpace(), videoFiles.size());
                }
            }
            if (msg.what == MSG_AUDIO) {
                audioFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    scanAllListener.onScanItemAdded(MSG_AUDIO, ((FileModel) msg.obj).getTotalSpace(), audioFiles.size());
                }
            }
            if (msg.what == MSG_IMAGE) {
                imageFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    scanAllListener.onScanItemAdded(MSG_IMAGE, ((FileModel) msg.obj).getTotalSpace(), imageFiles.size());
                }
            }
            if (msg.what == MSG_PHOTO) {
                // packageFiles receives MSG_PHOTO, which the file scan sends for APK-named files.
                packageFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    scanAllListener.onScanItemAdded(MSG_PHOTO, ((FileModel) msg.obj).getTotalSpace(), packageFiles.size());
                }
            }
            if (msg.what == MSG_APK) {
                apkFiles.add((FileModel) msg.obj);
            }
            if (msg.what == MSG_OTHER) {
                otherFiles.add((FileModel) msg.obj);
            }
            // The same MSG_MEDIA message already added its size to cleanedSize above.
            if (msg.what == MSG_MEDIA) {
                mediaFiles.add((FileModel) msg.obj);
            }
            if (msg.what == MSG_INSTALLED_APPS) {
                // obj is the whole list built by InstalledAppScanThread and is appended, which
                // relies on startInstalledAppScan having cleared installedApps; the listener gets
                // the live installedApps, not the posted list.
                installedApps.addAll((Collection<AppModel>) msg.obj);
                if (scanListener != null) {
                    scanListener.onInstalledAppsLoaded(installedApps);
                }
            }
            if (msg.what == MSG_WX) {
                if (scanListener != null) {
                    // The same WxModel object is sent after every file added to it, so the
                    // listener sees its files and totalSize grow; those fields are written on the
                    // Wx thread.
                    scanListener.onWxModelScanned((WxModel) msg.obj);
                }
            }
            if (msg.what == MSG_RUNNING_APP) {
                // startRecentAppScan cleared runningApps before the thread that fills it started.
                runningApps.addAll((Collection<AppModel>) msg.obj);
                if (runningAppListener != null) {
                    runningAppListener.onRunningAppsLoaded(runningApps);
                }
            }
            if (msg.what == MSG_LARGE) {
                largeFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    scanAllListener.onScanItemAdded(MSG_LARGE, ((FileModel) msg.obj).getTotalSpace(), largeFiles.size());
                }
            }
            if (msg.what == MSG_DOWNLOAD) {
                downloadFiles.add((FileModel) msg.obj);
                if (scanAllListener != null) {
                    scanAllListener.onScanItemAdded(MSG_DOWNLOAD, ((FileModel) msg.obj).getTotalSpace(), downloadFiles.size());
                }
            }
        }
    };
    /**
     * One listener of each kind at a time; a new one replaces the old, and each call site here
     * checks for null first.
     */
    private ScanListener scanListener;
    /**
     * Sum of file-scan sizes, each file counted once through lastScannedFile; reset by
     * startFileScan.
     */
    private long scannedSize = 0;
    /**
     * Last FileModel counted into scannedSize, compared by identity, not by path.
     */
    private FileModel lastScannedFile;
    /**
     * Media total: grows with each MSG_MEDIA, drops as a MSG_MEDIA-mode clean deletes files, and
     * is reset by startMediaScan. addCleanedSize and CleanThread change it only while holding the
     * service's monitor.
     */
    private long cleanedSize = 0;
    private ScanAllListener scanAllListener;
    private RunningAppListener runningAppListener;

    /**
     * The file and media threads each declare their own getUiHandler that shadows this one; the
     * other inner threads resolve to this method and reach uiHandler directly.
     */
    private Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Passes a file or media scan's messages on to uiHandler only while that scan is the current
     * one, so a scan that was started again or stopped adds nothing more, not even what it had
     * already queued.
     */
    private class ScanMessages extends Handler {
        /**
         * The scan this handler belongs to; compared by reference with the service's current
         * fields when each message is delivered, not when it was sent.
         */
        private final Thread scan;

        ScanMessages(Thread scan) {
            super(Looper.getMainLooper());
            this.scan = scan;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (scan == fileScanThread || scan == mediaScanThread) {
                // Called directly rather than sent on, so the message is handled during this
                // delivery with no second trip through the queue.
                uiHandler.handleMessage(msg);
            }
        }
    }

    /**
     * Getters return the live lists, not copies.
     */
    public CopyOnWriteArrayList<FileModel> getMediaFiles() {
        return mediaFiles;
    }

    public CopyOnWriteArrayList<WxModel> getWxModels() {
        return wxModels;
    }

    /**
     * Keeps installedApps in step with installs and removals after the first scan.
     * startInstalledAppScan registers it, and onDestroy unregisters it.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            PackageManager pm = context.getPackageManager();
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                // The package name is the scheme-specific part of the package: data URI.
                String packageName = intent.getData().getSchemeSpecificPart();

                try {
                    // Unlike InstalledAppScanThread, this path does not skip system packages.
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    AppModel app = new AppModel();
                    app.name = applicationInfo.loadLabel(pm).toString();
                    app.pkgName = packageName;
                    app.appICon = applicationInfo.loadIcon(pm);
                    app.versionCode = packageInfo.versionCode;
                    app.versionName = packageInfo.versionName;
                    // The size lookup reports through a callback; the app is added only when it
                    // completes, posted to uiHandler so the list and the listener change on the
                    // main looper.
                    ByteFormatter.getInstance().getPackageSize(CleanService.this, app.pkgName, new ByteFormatter.SizeCallback() {
                        @Override
                        public void onSizeComputed(long cacheSize, long dataSize, long codeSize) {
                            app.dataSize = dataSize;
                            app.cacheSize = cacheSize;
                            app.codeSize = codeSize;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    installedApps.add(app);
                                    if (scanListener != null) {
                                        scanListener.onPackageAdded();
                                    }
                                }
                            });
                        }
                    });

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                // Only the first model with a matching pkgName is removed.
                AppModel rmModel = null;
                // getInstalledApps returns the live list, and this loop walks a snapshot of it.
                for (AppModel m : getInstalledApps()) {
                    if (m.pkgName.equals(packageName)) {
                        rmModel = m;
                        break;
                    }
                }
                if (rmModel != null) {
                    installedApps.remove(rmModel);
                    if (scanListener != null) {
                        scanListener.onPackageRemoved();
                    }
                }
            }
        }
    };

    /**
     * Set once by registerPackageReceiver and never cleared; it stops a second registration and
     * gates the unregister in onDestroy.
     */
    private boolean receiverRegistered = false;

    private void registerPackageReceiver() {
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Both actions arrive with a package: data URI, and a filter that names no data scheme
        // does not match intents that carry data.
        filter.addDataScheme("package");

        registerReceiver(packageReceiver, filter);
    }

    private void unregisterPackageReceiver() {
        unregisterReceiver(packageReceiver);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder around this instance; callers use it in-process to call the
        // service directly.
        return new CleanBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The installed-app scan, and with it the package receiver, starts here only when usage
        // access is granted; otherwise it starts after the grant (startRecentAppScan).
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT and MODE_IGNORED both leave the scan
        // for later.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (granted) {
            startInstalledAppScan();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If the process is killed, the system restarts the service and redelivers the last
        // intent; the intent is not read here.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running flags are cleared before the receiver goes, so the flagged threads wind down.
        stopAllScans();
        if (receiverRegistered) {
            unregisterPackageReceiver();
        }
    }

    //停止所有扫描
    public void stopAllScans() {
        // Only the clean, media, Wx and file threads have a running flag. The installed-app and
        // recent-app threads are only dereferenced here and run until they finish on their own.
        if (cleanThread != null) {
            cleanThread.setRunning(false);
            cleanThread = null;
        }
        if (mediaScanThread != null) {
            mediaScanThread.running = false;
            mediaScanThread = null;
        }
        if (wxScanThread != null) {
            wxScanThread.setRunning(false);
            wxScanThread = null;
        }
        if (installedAppScanThread != null) {
            installedAppScanThread = null;
        }

        // A file scan that a screen still listens to goes on: the deep clean overview starts its
        // rescan before the closing detail screen, or the quick clean it replaced, stops all
        // scans. The overview clears its listener before it stops them itself.
        if (fileScanThread != null && scanAllListener == null) {
            fileScanThread.setRunning(false);
            fileScanThread = null;
        }
        if (recentAppScanThread != null) {
            recentAppScanThread = null;
        }
    }

    private void startCleaning(List<BaseModel> dirFiles, CleanCallback cleanCallback) {
        // Uses mode -1, so none of the MSG_MEDIA bookkeeping runs. Any earlier cleanThread is not
        // told to stop; only the field is replaced.
        cleanThread = new CleanThread(dirFiles, cleanCallback);
        cleanThread.start();
    }

    public void startCleaningByMode(List<BaseModel> dirFiles,
                                    int cleanMode, CleanCallback cleanCallback) {
        // The old thread checks its flag before each selected file, so it stops between files, not
        // in the middle of a delete.
        if (cleanThread != null) {
            cleanThread.setRunning(false);
            cleanThread = null;
        }
        // cleanMode MSG_MEDIA makes each delete subtract from cleanedSize and remove that path
        // from mediaFiles.
        cleanThread = new CleanThread(dirFiles, cleanMode, cleanCallback);
        cleanThread.start();
    }

    public void startMediaScan() {
        if (mediaScanThread != null) {
            // The field is replaced before the lists are cleared, so ScanMessages drops any
            // MSG_MEDIA the old scan still has queued and none of it lands in the fresh list or
            // total.
            mediaScanThread.running = false;
            mediaScanThread = null;
        }
        mediaFiles.clear();
        mediaScanThread = new MediaScanThread();
        // Reset before the new thread starts, so the total counts only this scan's MSG_MEDIA
        // sizes.
        cleanedSize = 0;
        mediaScanThread.start();
    }

    public void startWxScan() {
        // A Wx scan that is running keeps its models; the call then does nothing.
        if (wxScanThread != null && wxScanThread.isRunning()) {
            return;
        }
        if (this.wxModels == null) {
            this.wxModels = new CopyOnWriteArrayList<>();
        }
        // The models are rebuilt on each scan, so earlier file lists and totals are dropped. Each
        // dir is relative to FileUtils.getRootPath, and a path segment of stars is expanded to
        // each real subdirectory by scanWildcardDirectory.
        wxModels.clear();
        // The second argument is the type addFileToModel filters by: MSG_PHOTO keeps image names,
        // 3 audio names, 4 video names, and MSG_IMAGE, 0 and 9 keep every non-empty file.
        wxModels.add(new WxModel("Tencent/MicroMsg/********/image2", MSG_PHOTO,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Tencent/MicroMsg/********/voice2", 3,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Tencent/MicroMsg/********/video", 4,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Tencent/MicroMsg/********/sns", 0,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Tencent/MicroMsg/WeiXin", MSG_IMAGE,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Tencent/MicroMsg/Download", MSG_IMAGE,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/MicroMsg/Download", MSG_IMAGE,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/MicroMsg/********/image2", MSG_PHOTO,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/MicroMsg/********/image", MSG_PHOTO,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/MicroMsg/********/voice2", 3,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/MicroMsg/********/video", 4,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/MicroMsg/********/sns", 0,
                new CopyOnWriteArrayList<FileModel>()));
        wxModels.add(new WxModel("Android/data/com.tencent.mm/Cache/", 9,
                new CopyOnWriteArrayList<FileModel>()));
        // A new thread each time; it reads wxModels through the outer instance.
        wxScanThread = new WxScanThread();
        wxScanThread.start();
    }

    public void startFileScan() {
        if (fileScanThread != null) {
            // Dropping the old scan makes ScanMessages discard whatever it still has queued, its
            // MSG_FILE_SCAN_FINISHED included.
            fileScanThread.setRunning(false);
            fileScanThread = null;
        }
        // A newly built thread has running false, so this branch is always taken. apkFiles,
        // otherFiles and mediaFiles are not cleared here. running is set before start, so a stop
        // that comes before run() begins still holds.
        fileScanThread = new FileScanThread();
        if (!fileScanThread.isRunning()) {
            // Reset together with the lists, so the first scannedSize report of the new scan
            // counts from zero.
            scannedSize = 0;
            logFiles.clear();
            imageFiles.clear();
            videoFiles.clear();
            audioFiles.clear();
            documentFiles.clear();
            packageFiles.clear();
            downloadFiles.clear();
            largeFiles.clear();
            fileScanThread.setRunning(true);
            fileScanThread.start();
        }
    }

    public void startRecentAppScan() {
        // Both threads run at the same time; the recent-app thread waits for the installed-app scan
        // before posting, so the listener sees the installed list. A scan already started, such as
        // the one from onCreate, is waited for instead of started again.
        if (installedApps.isEmpty() && installedAppScanThread == null) {
            startInstalledAppScan();
        }
        // Cleared on the caller's thread before the thread that fills it starts.
        runningApps.clear();
        // The new thread reads installedAppScanThread in its field initializer, so it must be
        // built after the call above to wait for that scan.
        recentAppScanThread = new RecentAppScanThread();
        recentAppScanThread.start();
    }

    public void startInstalledAppScan() {
        // MSG_INSTALLED_APPS appends, so the list is emptied before the thread that fills it
        // starts.
        installedApps.clear();
        if (!receiverRegistered) {
            registerPackageReceiver();
        }
        installedAppScanThread = new InstalledAppScanThread();
        installedAppScanThread.start();


    }

    /**
     * Passing null detaches the listener; stopAllScans lets a file scan go on only while this
     * listener is set.
     */
    public void setOnScanAllListener(ScanAllListener l) {

        scanAllListener = l;
    }

    /**
     * Receives the ScanListener callbacks from every scan kind and from the package receiver.
     */
    public void setOnScanListener(ScanListener l) {
        this.scanListener = l;
    }

    public void setOnScanRunningAppListener(RunningAppListener l) {
        this.runningAppListener = l;
    }

    /**
     * Called on the main looper from uiHandler. The report is delayed 500 ms and reads the field
     * when it runs, so it carries the total at that moment: from zero, files of 100 and 200 bytes
     * counted 10 ms apart give two reports of 300.
     */
    private void addScannedSize(long scannedSize) {
        this.scannedSize += scannedSize;
        if (scanListener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanListener.onScannedSizeChanged(CleanService.this.scannedSize);
                }
            }, 500);
        }
    }

    /**
     * Locks the same monitor CleanThread takes to subtract, so additions and subtractions to
     * cleanedSize don't overwrite each other. The listener gets the new total at once.
     */
    private synchronized void addCleanedSize(long cleanedSize) {
        this.cleanedSize += cleanedSize;
        if (scanListener != null) {
            scanListener.onCleanedSizeChanged(this.cleanedSize);
        }
    }

    public CopyOnWriteArrayList<AppModel> getInstalledApps() {
        return installedApps;
    }

    /**
     * Local binder: callers call straight into this service object, and the list getters hand back
     * the service's own lists, so callers see later changes to them.
     */
    public class CleanBinder extends Binder {
        private CleanService cleanService;

        public CleanBinder(CleanService cleanService) {
            this.cleanService = cleanService;
        }

        public void stopAllScans() {
            this.cleanService.stopAllScans();
        }

        //开始清理
        public void startCleaning(List<BaseModel> dirFiles, CleanCallback cleanCallback) {
            this.cleanService.startCleaning(dirFiles, cleanCallback);
        }

        //获取所有已安装的应用
        public List<AppModel> getInstalledApps() {
            return this.cleanService.getInstalledApps();
        }

        public List<FileModel> getMediaFiles() {
            return this.cleanService.getMediaFiles();
        }

        public long getCleanedSize() {
            return this.cleanService.cleanedSize;
        }

        public List<FileModel> getPackageFiles() {
            return this.cleanService.packageFiles;
        }

        public List<FileModel> getAudioFiles() {
            return this.cleanService.audioFiles;
        }

        public List<FileModel> getLargeFiles() {
            return this.cleanService.largeFiles;
        }

        public List<FileModel> getDownloadFiles() {
            return this.cleanService.downloadFiles;
        }

        public List<FileModel> getImageFiles() {
            return this.cleanService.imageFiles;
        }

        public List<FileModel> getLogFiles() {
            return this.cleanService.logFiles;
        }

        public List<FileModel> getVideoFiles() {
            return this.cleanService.videoFiles;
        }

        public List<WxModel> getWxModels() {
            return this.cleanService.getWxModels();
        }

        public void startCleaningByMode(List<BaseModel> dirFiles,
                                        int cleanMode, CleanCallback cleanCallback) {
            this.cleanService.startCleaningByMode(dirFiles, cleanMode, cleanCallback);
        }

        public void startFileScan() {
            this.cleanService.startFileScan();
        }

        public void startInstalledAppScan() {
            this.cleanService.startInstalledAppScan();
        }

        public void startMediaScan() {
            this.cleanService.startMediaScan();
        }

        public void startRecentAppScan() {
            this.cleanService.startRecentAppScan();
        }

        public void startWxScan() {
            this.cleanService.startWxScan();
        }

        /**
         * Sets the ScanListener, not a CleanCallback.
         */
        public void setCleanCallback(ScanListener callback) {
            this.cleanService.setOnScanListener(callback);
        }

        public void setOnScanAllListener(ScanAllListener l) {

            this.cleanService.setOnScanAllListener(l);
        }

        public void setOnScanRunningAppListener(RunningAppListener l) {

            this.cleanService.setOnScanRunningAppListener(l);
        }


    }

    /**
     * Collects non-system apps other than this app that were used in the last minute, or that own
     * a running process before Lollipop. It waits for the installed-app scan, then sends the list
     * as MSG_RUNNING_APP.
     */
    public class RecentAppScanThread extends Thread {
        /**
         * Read in the field initializer, that is, in the constructor on the starting thread, so
         * this is the installed-app scan current at construction.
         */
        private final Thread installedAppScan = installedAppScanThread;

        @Override
        public void run() {
            super.run();
            List<AppModel> list = new ArrayList<>();
            PackageManager pm = APP.getInstance().getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) APP.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
                if (usageStatsManager != null) {
                    long endTime = System.currentTimeMillis();
                    // 60 * 1000 = 60,000 ms, the minute before now.
                    long beginTime = endTime - 60 * 1000;
                    // INTERVAL_BEST lets the system pick bucket sizes, which is why each bucket's
                    // last use is checked against beginTime again below.
                    List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
                    Set<String> recentPackages = new HashSet<>();
                    // Example: with beginTime B, a bucket last used at B - 5,000 is skipped
                    // without touching the set, so a later bucket of that package used at B +
                    // 10,000 still lists it; a second in-window bucket fails the add and is
                    // skipped.
                    for (int i = 0; i < stats.size(); i++) {
                        // A bucket that overlaps the window may hold an older use, and a package
                        // may have several buckets: each package is listed once, if used in it.
                        if (stats.get(i).getLastTimeUsed() < beginTime || !recentPackages.add(stats.get(i).getPackageName())) {
                            continue;
                        }
                        try {
                            // A package no longer installed throws NameNotFoundException, and the
                            // catch below skips it.
                            ApplicationInfo info = pm.getApplicationInfo(stats.get(i).getPackageName(), 0);
                            PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                            // The app's own package is left out.
                            if ("com.valsator.cleanmaster".equals(packageInfo.packageName)) {
                                continue;
                            }
                            if (packageInfo != null && packageInfo.applicationInfo != null) {
                                int flag = packageInfo.applicationInfo.flags;
                                if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    //系统应用
                                    continue;
                                }
                            }
                            AppModel app = new AppModel();
                            app.pkgName = packageInfo.packageName;
                            app.name = info.loadLabel(pm).toString();
                            app.versionName = packageInfo.versionName;
                            app.versionCode = packageInfo.versionCode;
                            app.appICon = info.loadIcon(pm);
                            list.add(app);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ActivityManager activityManager = (ActivityManager) APP.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                // Before Lollipop, apps come from running processes, taking the first package in
                // each process's pkgList.
                List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                for (int i = 0; i < procList.size(); i++) {
                    if (procList.get(i).pkgList.length > 0) {
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = pm.getApplicationInfo(procList.get(i).pkgList[0], 0);
                            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
                            if ("com.valsator.cleanmaster".equals(packageInfo.packageName)) {
                                continue;
                            }
                            if (packageInfo != null && packageInfo.applicationInfo != null) {
                                int flag = packageInfo.applicationInfo.flags;
                                if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    //系统应用
                                    continue;
                                }
                            }
                            AppModel app = new AppModel();
                            app.pkgName = appInfo.packageName;
                            app.name = appInfo.loadLabel(pm).toString();
                            app.versionName = packageInfo.versionName;
                            app.versionCode = packageInfo.versionCode;
                            app.appICon = appInfo.loadIcon(pm);
                            list.add(app);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Posted after the installed list, so the percent is computed against it. The scan is
            // null once stopAllScans has dropped it.
            if (installedAppScan != null) {
                try {
                    // join returns after the installed-app thread has sent MSG_INSTALLED_APPS;
                    // both messages go to uiHandler's queue, so the installed list is handled
                    // first.
                    installedAppScan.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent to uiHandler itself, not through ScanMessages, so a recent-app scan dropped by
            // stopAllScans still delivers its list.
            getUiHandler().obtainMessage(MSG_RUNNING_APP, list).sendToTarget();
        }
    }

    /**
     * Lists each installed package that has a name and is not a system package, with label, icon,
     * versions and sizes, then sends the whole list once as MSG_INSTALLED_APPS.
     */
    public class InstalledAppScanThread extends Thread {
        private PackageManager pm;

        public InstalledAppScanThread() {
            // Takes the application's PackageManager on the constructing thread.
            this.pm = APP.getInstance().getPackageManager();
        }

        @Override
        public void run() {
            super.run();
            final List<AppModel> list = new ArrayList<>();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                // A new latch for each package: the loop waits for that package's size callback
                // before moving on, so every size is set before the list is sent, with packages
                // queried one at a time.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                PackageInfo packageInfo = packages.get(i);
                // Packages without a package name are skipped, along with system packages below.
                if (TextUtils.isEmpty(packageInfo.packageName)) {
                    continue;
                }
                if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0) {
                    continue;
                }
                final AppModel app = new AppModel();
                app.pkgName = packageInfo.packageName;
                app.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                app.versionName = packageInfo.versionName;
                app.versionCode = packageInfo.versionCode;
                app.appICon = packageInfo.applicationInfo.loadIcon(pm);
                list.add(app);
                // The callback writes only this app's size fields and counts down.
                ByteFormatter.getInstance().getPackageSize(APP.getInstance(), app.pkgName, new ByteFormatter.SizeCallback() {
                    @Override
                    public void onSizeComputed(long cacheSize, long dataSize, long codeSize) {
                        app.cacheSize = cacheSize;
                        app.codeSize = codeSize;
                        app.dataSize = dataSize;
                        countDownLatch.countDown();
                    }
                });
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The listener sees nothing from this scan until this one message.
            getUiHandler().obtainMessage(MSG_INSTALLED_APPS, list).sendToTarget();
        }
    }

    /**
     * Walks the tree from FileUtils.getRootPath breadth-first and reports APK- and log-named files
     * as MSG_MEDIA, then MSG_COMPLETE, all through ScanMessages.
     */
    public class MediaScanThread extends Thread {
        // True from creation until the scan ends or startMediaScan or stopAllScans stops it.
        private volatile boolean running = true;
        private int depth = 0;
        /**
         * Built with the thread, so ScanMessages can compare this thread with mediaScanThread.
         */
        private final Handler scanMessages = new ScanMessages(this);

        /**
         * This scan's messages go through scanMessages.
         */
        private Handler getUiHandler() {
            return scanMessages;
        }

        private void scanDirectory(String path) {
            if (!running) {
                return;
            }
            // depth starts at 0 and is raised only after a walk ends, so the single call from run
            // walks the whole tree.
            if (depth > 2) {
                return;
            }
            File rootDir = new File(path);
            Queue<File> queue = new LinkedList<>();
            queue.offer(rootDir);
            // running is volatile and checked before each queued entry, so startMediaScan or
            // stopAllScans ends the walk at the next entry.
            while (running && !queue.isEmpty()) {
                File file = queue.poll();
                if (file.isDirectory()) {
                    // listFiles gives null for a directory it can't read; such directories are
                    // passed over.
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            queue.offer(files[j]);
                        }
                    }
                } else {
                    classifyMediaFile(file);
                }
            }
            depth += 1;
        }

        /**
         * APK names are tested before log names, so a file matching both is reported once as an
         * APK. Both go out as MSG_MEDIA with the type set on the model.
         */
        private void classifyMediaFile(File file) {
            FileModel fileModel = new FileModel(file.getAbsolutePath(), file.length());
            fileModel.setCreateTime(file.lastModified());
            if (FileUtils.isApkName(file.getName())) {
                fileModel.setFileType(MSG_PHOTO);
                getUiHandler().obtainMessage(MSG_MEDIA, fileModel).sendToTarget();
            } else if (FileUtils.isLogName(file.getName())) {
                fileModel.setFileType(MSG_LOG);
                getUiHandler().obtainMessage(MSG_MEDIA, fileModel).sendToTarget();
            }
        }

        @Override
        public void run() {
            super.run();
            depth = 0;
            scanDirectory(FileUtils.getRootPath(APP.getInstance()));
            // Sent even after a stop; ScanMessages then drops it, since mediaScanThread no longer
            // holds this thread.
            getUiHandler().sendEmptyMessage(MSG_COMPLETE);
            running = false;
        }
    }

    /**
     * 扫描微信目录线程
     */
    public class WxScanThread extends Thread {

        /**
         * Set true at the start of run and false at its end; startWxScan reads it to refuse a
         * second scan, and stopAllScans clears it.
         */
        private boolean running = false;


        /**
         * Depth-first walk of fDir, using the deque as a stack. Zero-length files are skipped, and
         * running is not checked here, so a stop waits until the current model's walk ends.
         */
        private void scanDirectory(File fDir, WxModel model) {
            if (!fDir.exists()) {
                return;
            }

            Deque<String> queue = new LinkedList<>();
            queue.push(fDir.getAbsolutePath());
            while (!queue.isEmpty()) {
                String dir = queue.pop();
                File dirFile = new File(dir);
                File[] files = dirFile.listFiles();
                if (files == null || files.length == 0) {
                    continue;
                }
                for (int i = 0, len = files.length; i < len; i++) {
                    if (files[i].isDirectory()) {
                        queue.addFirst(files[i].getAbsolutePath());
                    } else {
                        if (files[i].length() != 0) {
                            addFileToModel(model, files[i]);
                        }
                    }
                }
            }
        }

        /**
         * Adds the file to the model's list and totalSize on this thread, then sends the model
         * again as MSG_WX. A file that fails the model's name filter, or a model of any other
         * type, adds nothing.
         */
        private void addFileToModel(WxModel wxModel, File file) {
            long size = file.length();
            String filePath = file.getPath();
            String fileName = file.getName();
            if (wxModel.type == MSG_PHOTO) {
                if (FileUtils.isImageName(fileName)) {
                    FileModel dirFile = new FileModel(filePath, size);
                    dirFile.setCreateTime(file.lastModified());
                    wxModel.files.add(dirFile);
                    wxModel.totalSize += size;
                    getUiHandler().obtainMessage(MSG_WX, wxModel).sendToTarget();
                }
            } else if (wxModel.type == 3) {
                if (FileUtils.isAudioName(fileName)) {
                    FileModel dirFile = new FileModel(filePath, size);
                    dirFile.setCreateTime(file.lastModified());
                    wxModel.files.add(dirFile);
                    wxModel.totalSize += size;
                    getUiHandler().obtainMessage(MSG_WX, wxModel).sendToTarget();

                }
            } else if (wxModel.type == 4) {
                if (FileUtils.isVideoName(fileName)) {
                    FileModel dirFile = new FileModel(filePath, size);
                    dirFile.setCreateTime(file.lastModified());
                    wxModel.files.add(dirFile);
                    wxModel.totalSize += size;
                    getUiHandler().obtainMessage(MSG_WX, wxModel).sendToTarget();

                }
            } else if (wxModel.type == MSG_IMAGE) {
                FileModel dirFile = new FileModel(filePath, size);
                dirFile.setCreateTime(file.lastModified());
                wxModel.files.add(dirFile);
                wxModel.totalSize += size;
                getUiHandler().obtainMessage(MSG_WX, wxModel).sendToTarget();
            } else if (wxModel.type == 0) {
                FileModel dirFile = new FileModel(filePath, size);
                dirFile.setCreateTime(file.lastModified());
                wxModel.files.add(dirFile);
                wxModel.totalSize += size;
                getUiHandler().obtainMessage(MSG_WX, wxModel).sendToTarget();
            } else if (wxModel.type == 9) {
                FileModel dirFile = new FileModel(filePath, size);
                dirFile.setCreateTime(file.lastModified());
                wxModel.files.add(dirFile);
                wxModel.totalSize += size;
                getUiHandler().obtainMessage(MSG_WX, wxModel).sendToTarget();
            }
        }

        public boolean isRunning() {
            return running;
        }


        public void setRunning(boolean running) {
            this.running = running;
        }

        //更深层目录 ********
        private void scanWildcardDirectory(String dir, WxModel model) {
            // Replaces the first path segment that starts with '*' by each real subdirectory name
            // and recurses, so several star segments are expanded one level at a time.
            int wildcardIdx = dir.indexOf("*");
            if (wildcardIdx < 0 || wildcardIdx >= dir.length()) {
                File fDir = new File(dir);
                scanDirectory(fDir, model);
                return;
            }
            // Example: for P + "A/" + a run of stars + "/voice2", the prefix is P + "A/" and the
            // suffix, cut at the first '/' after the stars, is "/voice2"; each subdirectory d of
            // the prefix yields P + "A/d/voice2", which has no star and is walked by
            // scanDirectory.
            String prefix = null;
            String suffix = null;
            if (wildcardIdx > 0) {
                prefix = dir.substring(0, wildcardIdx);
                suffix = dir.substring(wildcardIdx);
                int idx = suffix.indexOf("/");
                if (idx >= 0 && idx < dir.length()) {
                    suffix = suffix.substring(idx);
                } else {
                    suffix = null;
                }
            }
            File[] files = new File(prefix).listFiles();
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String wildcardReplacedDir = prefix + files[i].getName();
                    if (suffix != null) {
                        wildcardReplacedDir += suffix;
                    }
                    scanWildcardDirectory(wildcardReplacedDir, model);
                }
            }
        }

        /**
         * Same expansion as scanWildcardDirectory, but each expanded path ends in
         * scanFilesByPattern with the file-name pattern fileType.
         */
        private void scanWildcardFiles(String dir, String fileType, WxModel model) {
            int wildcardIdx = dir.indexOf("*");
            if (wildcardIdx < 0 || wildcardIdx >= dir.length()) {
                scanFilesByPattern(dir, fileType, model);
                return;
            }
            String prefix = null;
            String suffix = null;
            if (wildcardIdx > 0) {
                prefix = dir.substring(0, wildcardIdx);
                suffix = dir.substring(wildcardIdx);
                int idx = suffix.indexOf("/");
                if (idx >= 0 && idx < dir.length()) {
                    suffix = suffix.substring(idx);
                } else {
                    suffix = null;
                }
            }
            File[] files = new File(prefix).listFiles();
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String wildcardReplacedDir = prefix + files[i].getName() + suffix;
                    scanWildcardFiles(wildcardReplacedDir, fileType, model);
                }
            }
        }

        /**
         * Lists one directory, without recursing, and keeps the non-empty files whose names match
         * fileType.
         */
        private void scanFilesByPattern(String dir, String fileType, WxModel model) {
            File[] files = new File(dir).listFiles();
            if (files == null) {
                return;
            }
            // Example: fileType "*.log" splits into "*" and "log", giving the regex .+\.log;
            // "a.log" matches, while ".log" (nothing before the dot) and "a.log.old"
            // (Pattern.matches must cover the whole name) do not. A first part with neither '*'
            // nor '#' scans nothing.
            String[] arr = fileType.split("\\.");
            if (arr.length < 2) {
                return;
            }
            String pattern = "";
            if (arr[0].contains("*")) {
                pattern = ".+\\." + arr[1];
            } else if (arr[0].contains("#")) {
                pattern = ".+\\." + arr[1];
            } else {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (Pattern.matches(pattern, files[i].getName())) {
                    //只判断是否是空文件，不判断文件最小值
                    if (files[i].length() > 0) {
                        addFileToModel(model, files[i]);
                    }
                }
            }
        }

        @Override
        public void run() {
            super.run();
            running = true;
            // Iterates a snapshot of wxModels, and running is checked once per model.
            for (WxModel wxModel : wxModels) {
                if (!running) {
                    break;
                }
                // fileType is the last path segment; split drops trailing empty strings, so a dir
                // ending in '/' gives its last directory name.
                String[] arr = wxModel.dir.split("/");
                String fileType = arr[arr.length - 1];
                String dirPath = FileUtils.getRootPath(CleanService.this) + wxModel.dir;
                // A "*." or "#." segment marks a file-name pattern, handled after
                // FileUtils.resolvePattern; any other '*' marks a wildcard directory; a path with
                // no marker is walked as a directory or added as a single file.
                if (dirPath.contains("*") || dirPath.contains("#.")) {
                    if (dirPath.contains("*.") || dirPath.contains("#.")) {
                        dirPath = FileUtils.resolvePattern(dirPath, fileType);
                        if (!dirPath.contains("*")) {
                            scanFilesByPattern(dirPath, fileType, wxModel);
                        } else {
                            scanWildcardFiles(dirPath, fileType, wxModel);
                        }
                    } else {
                        scanWildcardDirectory(dirPath, wxModel);
                    }
                } else {
                    File file = new File(dirPath);
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            scanDirectory(file, wxModel);
                        }
                        if (file.isFile()) {
                            addFileToModel(wxModel, file);
                        }
                    }
                }
            }
            running = false;
            // Sent to uiHandler directly, so it reaches onScanFinished even after stopAllScans.
            CleanService.this.getUiHandler().sendEmptyMessage(MSG_COMPLETE);
        }
    }

    /**
     * Walks the tree from FileUtils.getRootPath breadth-first and sends each file's large,
     * download and type messages through ScanMessages, then MSG_FILE_SCAN_FINISHED.
     */
    public class FileScanThread extends Thread {
        /**
         * False until startFileScan sets it just before start; volatile, so the walk sees a stop
         * made on another thread.
         */
        private volatile boolean running = false;
        private final Handler scanMessages = new ScanMessages(this);

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * This scan's messages go through scanMessages.
         */
        private Handler getUiHandler() {
            return scanMessages;
        }

        private void scanDirectory(String dir) {
            // running is checked before each file, so setRunning(false) ends the walk at the next
            // one.
            if (!running) {
                return;
            }
            File rootDir = new File(dir);
            Queue<File> queue = new LinkedList<>();
            queue.offer(rootDir);
            while (running && !queue.isEmpty()) {
                File file = queue.poll();
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null || files.length <= 0) {
                        continue;
                    }
                    for (int j = 0; j < files.length; j++) {
                        queue.offer(files[j]);
                    }
                } else {
                    classifyFile(file);

                }
            }
        }

        /**
         * Type tests run in the order audio, video, image, APK, document, log, and the first match
         * wins. A file that matches none, is not large and is not under a Download directory sends
         * nothing and is not counted into scannedSize.
         */
        private void classifyFile(File file) {
            FileModel fileModel = new FileModel(file.getAbsolutePath(), file.length());
            fileModel.setCreateTime(file.lastModified());
            // 20 * 1024 * 1024 = 20,971,520 bytes; a file of exactly that size is not large.
            if (file.length() > 20 * 1024 * 1024) {
                getUiHandler().obtainMessage(MSG_LARGE, fileModel).sendToTarget();
            }
            // The same FileModel can go out in up to three messages (large, download and type).
            // The handler adds its size to scannedSize only once.
            if (file.getAbsolutePath().contains("/Download/")) {
                // Tests the absolute path, so a directory named Download at any depth counts,
                // matched case-sensitively.
                getUiHandler().obtainMessage(MSG_DOWNLOAD, fileModel).sendToTarget();
            }
            if (FileUtils.isAudioName(file.getName())) {
                fileModel.setFileType(MSG_AUDIO);
                getUiHandler().obtainMessage(MSG_AUDIO, fileModel).sendToTarget();
            } else if (FileUtils.isVideoName(file.getName())) {
                fileModel.setFileType(MSG_VIDEO);
                getUiHandler().obtainMessage(MSG_VIDEO, fileModel).sendToTarget();
            } else if (FileUtils.isImageName(file.getName())) {
                fileModel.setFileType(MSG_IMAGE);
                getUiHandler().obtainMessage(MSG_IMAGE, fileModel).sendToTarget();
            } else if (FileUtils.isApkName(file.getName())) {
                fileModel.setFileType(MSG_PHOTO);
                getUiHandler().obtainMessage(MSG_PHOTO, fileModel).sendToTarget();
            } else if (FileUtils.isDocumentName(file.getName())) {
                fileModel.setFileType(MSG_DOCUMENT);
                getUiHandler().obtainMessage(MSG_DOCUMENT, fileModel).sendToTarget();
            } else if (FileUtils.isLogName(file.getName())) {
                fileModel.setFileType(MSG_LOG);
                getUiHandler().obtainMessage(MSG_LOG, fileModel).sendToTarget();
            }
        }

        @Override
        public void run() {
            super.run();
            scanDirectory(FileUtils.getRootPath(APP.getInstance()));
            // Cleared before the finished message goes out. The message is sent even after a stop,
            // and ScanMessages then drops it.
            running = false;
            getUiHandler().sendEmptyMessage(MSG_FILE_SCAN_FINISHED);
        }
    }

    /**
     * Deletes every selected file and passes its FileModel, with its size, to the callback on the
     * main looper.
     */
    public class CleanThread extends Thread {
        private List<BaseModel> models;
        private CleanCallback callback;
        private int mode;
        /**
         * Checked before each selected file; startCleaningByMode and stopAllScans set it to false.
         */
        private boolean running = true;

        public CleanThread(List<BaseModel> dirFiles, int cleanMode, CleanCallback cleanCallback) {
            // Copies the caller's list into a new one, so later changes to that list don't change
            // what is cleaned.
            this.models = new ArrayList<>();
            this.models.addAll(dirFiles);
            this.callback = cleanCallback;
            this.mode = cleanMode;
        }

        public CleanThread(List<BaseModel> dirFiles, CleanCallback cleanCallback) {
            this.models = new ArrayList<>();
            this.models.addAll(dirFiles);
            this.callback = cleanCallback;
            // -1 matches no message code, so the MSG_MEDIA bookkeeping never runs for threads
            // built by this constructor.
            this.mode = -1;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        private void cleanModel(BaseModel model) {
            // Only FileModels reach here; run filters out other BaseModels and unselected files.
            final FileModel file = (FileModel) model;
            if (!this.running) {
                return;
            }
            // The size is read before the file is deleted, so it reflects the file as it was when
            // cleaning began.
            final long fileSize = FileUtils.getFileSize(file.getPath());
            // The boolean from delete is not read, so the callback is posted whatever the outcome.
            new File(file.getPath()).delete();
            if (this.mode == MSG_MEDIA) {
                synchronized (CleanService.this) {
                    // Same monitor as addCleanedSize, which adds on the main looper.
                    cleanedSize -= fileSize;
                }
                // Iterates a snapshot of the CopyOnWriteArrayList, so removing inside the loop is
                // allowed, and every entry with this path is removed.
                for (FileModel mediaFile : mediaFiles) {
                    if (file.getPath().equals(mediaFile.getPath())) {
                        mediaFiles.remove(mediaFile);
                    }
                }
            }
            // The callback is posted on the main looper, in the order the items are cleaned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onItemCleaned(file, fileSize);
                }
            });
        }

        @Override
        public void run() {
            super.run();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above, each selected FileModel goes through cleanModel in list
                // order; after a stop each remaining call returns early, and onCleanFinished is
                // still posted.
                models.stream().filter(new Predicate<BaseModel>() {
                    @Override
                    public boolean test(BaseModel model) {
                        if (model instanceof FileModel) {
                            FileModel file = (FileModel) model;
                            return file.isSelect();
                        }
                        return false;
                    }
                }).forEach(model -> cleanModel(model));
            } else {
                for (BaseModel baseModel : models) {
                    if (baseModel instanceof FileModel) {
                        final FileModel file = (FileModel) baseModel;
                        if (!file.isSelect()) {
                            continue;
                        }
                        // On this path a stop returns from run, so onCleanFinished is not posted.
                        if (!this.running) {
                            return;
                        }
                        final long fileSize = FileUtils.getFileSize(file.getPath());
                        new File(file.getPath()).delete();
                        if (this.mode == MSG_MEDIA) {
                            synchronized (CleanService.this) {
                                cleanedSize -= fileSize;
                            }
                            for (FileModel mediaFile : mediaFiles) {
                                if (mediaFile.getPath().equals(file.getPath())) {
                                    mediaFiles.remove(mediaFile);
                                }
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onItemCleaned(file, fileSize);
                            }
                        });
                    }
                }
            }

            // Posted after every item callback on the same looper, so it runs after them.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCleanFinished();
                }
            });

        }
    }

    /**
     * Receives the live runningApps list on the main looper after each recent-app scan.
     */
    public interface RunningAppListener {
        void onRunningAppsLoaded(List<AppModel> results);
    }

    /**
     * Gathers callbacks from the file, media, Wx and installed-app scans and from the package
     * receiver, each run on the main looper.
     */
    public interface ScanListener {
        void onInstalledAppsLoaded(CopyOnWriteArrayList<AppModel> results);

        void onWxModelScanned(WxModel wxModel);

        /**
         * Reported 500 ms after each counted file, with the total at report time.
         */
        void onScannedSizeChanged(long newScannedSize);

        /**
         * Called with the media total after each MSG_MEDIA, not when cleaning lowers it.
         */
        void onCleanedSizeChanged(long newCleanedSize);


        void onPackageAdded();

        void onPackageRemoved();

        /**
         * Called for MSG_COMPLETE from both the media scan and the Wx scan; the listener can't
         * tell which one ended.
         */
        void onScanFinished();

    }

    public interface ScanAllListener {

        /**
         * type is the message code (MSG_LOG, MSG_VIDEO, MSG_AUDIO, MSG_IMAGE, MSG_PHOTO, MSG_LARGE
         * or MSG_DOWNLOAD), size is the model's getTotalSpace and count is the list size after
         * adding; one file can bring up to three calls.
         */
        void onScanItemAdded(int type, long size, int count);

        /**
         * Receives the live lists once the current file scan ends; documentFiles is not among
         * them.
         */
        void onScanAllResult(CopyOnWriteArrayList<FileModel> logFiles,
                             CopyOnWriteArrayList<FileModel> largeFiles,
                             CopyOnWriteArrayList<FileModel> audioFiles,
                             CopyOnWriteArrayList<FileModel> videoFiles,
                             CopyOnWriteArrayList<FileModel> downloadFiles,
                             CopyOnWriteArrayList<FileModel> imageFiles,
                             CopyOnWriteArrayList<FileModel> packageFiles);
    }

    public interface CleanCallback {

        /**
         * cleanedSize is this file's size, read before deletion, not a running total.
         */
        void onItemCleaned(BaseModel dirFile, long cleanedSize);

        /**
         * Posted after each onItemCleaned of the same run, on the same looper.
         */
        void onCleanFinished();
    }
}
