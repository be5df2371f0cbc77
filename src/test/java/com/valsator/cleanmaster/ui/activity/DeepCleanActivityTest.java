/*
 * Exercises the deep clean overview, whose full scan through the bound clean service fills seven
 * category rows in fixed order: log, big, audio, video, download, image, APK. A row's action
 * starts the detail for a result, and a result that reports a clean starts a rescan during which
 * taps are refused. files() writes one file set whose per-category counts and sizes all differ, so
 * a row showing another category's numbers fails. A service-level test drives startFileScan and
 * stopAllScans directly, and the last test feeds ShadowStatFs numbers to the storage ring.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.service.CleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import unnamed.ByteFormatter;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanActivityTest {
    /**
     * 21 × 1024 × 1024 = 22,020,096 bytes, the size given to files that the big row counts.
     */
    private static final long BIG = 21L * 1024 * 1024;

    private static ActivityController<DeepCleanActivity> open() {
        Host.bindCleanService();
        return Robolectric.buildActivity(DeepCleanActivity.class).setup();
    }

    /** One file set with a distinct count and size per category: log, big, audio, video, download, image, APK. */
    private static File[] files() throws Exception {
        // Sizes run from 1000 to 9000 so each category total is unique: the logs sum to 1000 +
        // 2000 = 3000 and the APKs to 8000 + 9000 = 17000.
        Host.storageFile("logs/a.log", 1000, 1);
        Host.storageFile("b.log", 2000, 1);
        Host.storageFile("movies/big.bin", BIG, 1);
        Host.storageFile("s.mp3", 4000, 1);
        Host.storageFile("v.mp4", 5000, 1);
        Host.storageFile("Download/d.zip", 6000, 1);
        Host.storageFile("p.png", 7000, 1);
        // Only the two APK files are returned, so a test can delete one and expect the rescan to
        // see the change.
        return new File[]{Host.storageFile("app1.apk", 8000, 1), Host.storageFile("x/app2.apk", 9000, 1)};
    }

    /**
     * The holder is only found after the scroll has been laid out, which the 100 ms of main looper
     * time provides. A position with no bound holder gives null here and then a
     * NullPointerException.
     */
    private static View row(DeepCleanActivity activity, int position) {
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected space label: the formatter's size text followed by 空间, as the row's
     * space_text shows it.
     */
    private static String space(long bytes) {
        return ByteFormatter.getInstance().formatSize(bytes) + "空间";
    }

    /**
     * Snapshot of the first seven functions as {file count, size} pairs. It reads indices 0 to 6
     * only, so an ad row placed after them is left out.
     */
    private static long[][] counts(DeepCleanActivity activity) {
        long[][] rows = new long[7][];
        for (int i = 0; i < 7; i++) {
            rows[i] = new long[]{activity.functions.get(i).getFileCount(), activity.functions.get(i).getSize()};
        }
        return rows;
    }

    /** The full scan fills each of the seven rows with its own category; a row then opens its detail. */
    @Test
    public void fullScanFillsEachRowAndARowOpensItsDetail() throws Exception {
        files();
        DeepCleanActivity activity = open().get();
        Host.waitUntil(() -> !activity.scanning);
        // The row order matches files(): logs show 2 files and 3000 bytes, APKs 2 files and 17000
        // bytes. The download row shows a fixed hint instead of a count, which is why its count is
        // checked separately below.
        String[][] expected = {
                {"日志清理", "发现2个日志文件占用", space(3000)},
                {"大文件", "发现1个大文件占用", space(BIG)},
                {"我的音频", "发现1个音频文件占用", space(4000)},
                {"我的视频", "发现1个视频文件占用", space(5000)},
                {"下载清理", "下载文件要定时清理哦", space(6000)},
                {"我的图片", "发现1个图片文件占用", space(7000)},
                {"APK 清理", "发现2个安装包文件占用", space(17000)}};
        for (int i = 0; i < 7; i++) {
            View row = row(activity, i);
            assertArrayEquals(expected[i], new String[]{text(row, R.id.name_text), text(row, R.id.desc_text), text(row, R.id.space_text)});
        }
        assertEquals(1, activity.functions.get(4).getFileCount());
        // Seven items means only the category rows are in the list, with no ad row appended.
        assertEquals(7, activity.recyclerView.getAdapter().getItemCount());

        // The APK row's action starts the detail for a result with request code 200. The extras
        // carry TYPE 1 and the row's 17000 byte total, so the detail gets its category and size
        // from the intent.
        row(activity, 6).findViewById(R.id.action_text).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(DeepCleanDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("TYPE", 0));
        assertEquals(17000L, started.intent.getLongExtra("SIZE", 0));
    }

    /**
     * Waits at most ten seconds and fails the test on timeout, so a deadlock in the latch
     * handshake below ends in an assertion error instead of a hang.
     */
    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A detail that cleaned makes the overview rescan: taps wait for it, live counts land in their own rows,
     * and the ad row arriving while the final totals are summed off the UI thread doesn't stop it.
     */
    @Test
    public void detailCleanRescansWithLiveRowsAndRefusesTapsMeanwhile() throws Exception {
        // Ads are allowed so that adView exists before the rescan, and loadExpressAd can then add
        // a row while the totals are being summed.
        APP.getInstance().setAgreed(true);
        File[] apks = files();
        DeepCleanActivity activity = open().get();
        Host.waitUntil(() -> !activity.scanning && activity.adView != null);
        row(activity, 6).findViewById(R.id.action_text).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result with IsClean false must leave scanning off, because only a clean starts the
        // rescan.
        shadowOf(activity).receiveResult(detail, 200, new Intent().putExtra("IsClean", false));
        assertFalse(activity.scanning);

        row(activity, 6).findViewById(R.id.action_text).performClick();
        detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        View logAction = row(activity, 0).findViewById(R.id.action_text);
        // One APK is deleted before the clean result arrives, so the rescan must find 1 APK of
        // 9000 bytes. A rescan that reused the old lists would still show 2 files and 17000 bytes.
        assertTrue(apks[0].delete());
        shadowOf(activity).receiveResult(detail, 200, new Intent().putExtra("IsClean", true));
        assertTrue(activity.scanning);
        long[][][] live = new long[1][][];
        // The listener is replaced with one that forwards to the activity but wraps the final
        // callback, so the test can act between the results arriving and their summing.
        activity.cleanBinder.setOnScanAllListener(new CleanService.ScanAllListener() {
            @Override
            public void onScanItemAdded(int type, long size, int count) {
                activity.onScanItemAdded(type, size, count);
            }

            @Override
            public void onScanAllResult(CopyOnWriteArrayList<FileModel> log, CopyOnWriteArrayList<FileModel> big,
                                        CopyOnWriteArrayList<FileModel> audio, CopyOnWriteArrayList<FileModel> video,
                                        CopyOnWriteArrayList<FileModel> download, CopyOnWriteArrayList<FileModel> image,
                                        CopyOnWriteArrayList<FileModel> apk) {
                // Taken before onScanAllResult runs, this records what the live onScanItemAdded
                // calls alone put into each row.
                live[0] = counts(activity);
                CountDownLatch summing = new CountDownLatch(1);
                CountDownLatch adRowAdded = new CountDownLatch(1);
                // The APK list is wrapped so that its stream() call signals that summing has
                // started and then blocks until the ad row is added. This forces the ad row to be
                // inserted in the middle of the summing.
                activity.onScanAllResult(log, big, audio, video, download, image, new CopyOnWriteArrayList<FileModel>(apk) {
                    @Override
                    public Stream<FileModel> stream() {
                        summing.countDown();
                        await(adRowAdded);
                        return super.stream();
                    }
                });
                // This thread waits until summing has begun, which proves the sum runs on another
                // thread. If it ran on this thread, stream() would wait on adRowAdded, which is
                // never counted down, and the ten second await would fail.
                await(summing);
                activity.loadExpressAd();
                adRowAdded.countDown();
            }
        });
        // A tap during the rescan must be refused with a toast and must start no activity.
        logAction.performClick();
        assertEquals("正在扫描中...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Host.waitUntil(() -> !activity.scanning);
        // After the rescan every row is as before except APK, which is now 1 file of 9000 bytes.
        // Both the live snapshot and the final counts must match, so the final sum must neither
        // change the live numbers nor shift rows because of the ad row.
        long[][] expected = {{2, 3000}, {1, BIG}, {1, 4000}, {1, 5000}, {1, 6000}, {1, 7000}, {1, 9000}};
        assertArrayEquals(expected, live[0]);
        assertArrayEquals(expected, counts(activity));
        assertEquals("发现1个安装包文件占用", text(row(activity, 6), R.id.desc_text));
    }

    /** A file scan started again or stopped ends the earlier walk; a file sent in three messages counts once in the scanned size. */
    @Test
    public void restartedOrStoppedFileScansLeaveOneResultCountedOnce() throws Exception {
        // Adds a BIG .mp4 under Download, which lands in the big, video and download lists alike
        // (each of size 2 below). Its bytes must still be counted only once in the scanned size.
        files();
        Host.storageFile("Download/film.mp4", BIG, 1);
        CleanService service = Host.bindCleanService();
        long[] scanned = {0};
        // Host.listener routes each listener call to the lambda by method name, and only the
        // latest scanned size is kept.
        service.setOnScanListener(Host.listener(CleanService.ScanListener.class, (method, args) -> {
            if (method.equals("onScannedSizeChanged")) {
                scanned[0] = (long) args[0];
            }
        }));
        List<Integer> sizes = new ArrayList<>();
        CleanService.ScanAllListener results = Host.listener(CleanService.ScanAllListener.class, (method, args) -> {
            if (method.equals("onScanAllResult")) {
                for (Object list : args) {
                    sizes.add(((List<?>) list).size());
                }
            }
        });
        service.setOnScanAllListener(results);
        // Two starts in a row, then a stop with the listener cleared, then a final start. A walk
        // that the restart or the stop failed to end would add files twice or deliver a second
        // result.
        service.startFileScan();
        service.startFileScan();
        // The overview closes (its listener cleared, the scans stopped) and opens again.
        service.setOnScanAllListener(null);
        service.stopAllScans();
        service.setOnScanAllListener(results);
        service.startFileScan();
        // After the first result arrives, one more second of main looper time lets any leftover
        // walk deliver a late duplicate before the checks.
        Host.waitUntil(() -> !sizes.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One list size per argument, in callback order: log 2, big 2, audio 1, video 2, download
        // 2, image 1, APK 2. Exactly seven entries also proves only one result was delivered; two
        // results would give 14.
        assertEquals(Arrays.asList(2, 2, 1, 2, 2, 1, 2), sizes);
        // The files() bytes sum to 1000 + 2000 + 4000 + 5000 + 6000 + 7000 + 8000 + 9000 = 42000,
        // plus big.bin and film.mp4 at BIG each.
        assertEquals(42000 + 2 * BIG, scanned[0]);
    }

    /** The ring shows the used percent; storage is low only when under 20% of it is free. */
    @Test
    public void storageRingShowsPercentAndLowWhenUnderAFifthIsFree() {
        File storage = Environment.getExternalStorageDirectory();
        // The registered stats are 1000 blocks with 100 free and 100 available: 90% used and 10%
        // free, which is under the 20% line.
        ShadowStatFs.registerStats(storage, 1000, 100, 100);
        ActivityController<DeepCleanActivity> controller = open();
        DeepCleanActivity activity = controller.get();
        assertEquals("90%", activity.percentText.getText().toString());
        assertEquals("存储空间不足", activity.statusText.getText().toString());
        // The space line multiplies block counts by the shadow's block size, so the expected
        // strings use the same constant.
        long block = ShadowStatFs.BLOCK_SIZE;
        assertEquals("剩余空间：" + ByteFormatter.getInstance().formatSize(100 * block) + " 共："
                + ByteFormatter.getInstance().formatSize(1000 * block), activity.spaceText.getText().toString());

        ShadowStatFs.registerStats(storage, 1000, 850, 850);
        // New stats of 850 free blocks out of 1000 are picked up on resume: 15% used and 85% free,
        // so the status changes to enough space.
        controller.pause().resume();
        assertEquals("15%", activity.percentText.getText().toString());
        assertEquals("存储空间充足", activity.statusText.getText().toString());
    }
}
