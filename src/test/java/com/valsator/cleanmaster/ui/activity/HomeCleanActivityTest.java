/*
 * Tests the quick clean screen, opened the way a user reaches it from MainActivity's home button
 * and then waited on until the status text reads 扫描结束. Its result list mixes header rows
 * (file_type_row, with a title and a total) and file rows. rows() reads each position's view from
 * the layout manager after 100 ms of main looper time, and checked() tells selection by the
 * drawable resource the check icon was made from. Other tests drive the service's media scan
 * directly, the empty-result dialog that offers a deep scan, and the vip button.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.service.CleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.ByteFormatter;

@RunWith(RobolectricTestRunner.class)
public class HomeCleanActivityTest {

    /** Opens the quick clean as the user does: the home tab's button in MainActivity. */
    private static HomeCleanActivity open() {
        Host.bindCleanService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_clean).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The home button must start HomeCleanActivity, and the started intent is then used to
        // build it, so whatever extras it carries reach the screen.
        assertEquals(HomeCleanActivity.class.getName(), intent.getComponent().getClassName());
        HomeCleanActivity activity = Robolectric.buildActivity(HomeCleanActivity.class, intent).setup().get();
        Host.waitUntil(() -> "扫描结束".contentEquals(text(activity, R.id.status_text)));
        return activity;
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static CharSequence text(HomeCleanActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * findViewByPosition returns null for a position that is not laid out, so this works only for
     * lists short enough to fit on screen.
     */
    private static List<View> rows(HomeCleanActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.file_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.getLayoutManager().findViewByPosition(i));
        }
        return rows;
    }

    private static View header(HomeCleanActivity activity, String title) {
        for (View row : rows(activity)) {
            if (row.getId() == R.id.file_type_row && title.contentEquals(text(row, R.id.result_title))) {
                return row;
            }
        }
        throw new AssertionError("no header " + title);
    }

    private static boolean checked(View row) {
        ImageView check = row.findViewById(R.id.file_check_icon);
        // Selection is read from the drawable's source resource: ic_check_circle means checked,
        // and any other drawable means unchecked.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_circle;
    }

    private static String size(long bytes) {
        return ByteFormatter.getInstance().formatSize(bytes);
    }

    /** Log and APK files are grouped, all selected; the APK header unchecks its group; clean deletes only the logs. */
    @Test
    public void groupsLogAndApkFilesAndCleansOnlyTheSelectedOnes() throws Exception {
        // Only .log and .apk files count: note.txt's 900 bytes stay out of the 78000 total, which
        // is 3000 + 5000 in logs plus 70000 in APKs.
        File log1 = Host.storageFile("a/one.log", 3000, 1);
        File log2 = Host.storageFile("two.log", 5000, 40);
        File apk = Host.storageFile("b/c/app.apk", 70000, 2);
        Host.storageFile("note.txt", 900, 1);
        HomeCleanActivity activity = open();
        assertEquals(size(78000), text(activity, R.id.size_text).toString());
        View logs = header(activity, "日志文件");
        View apks = header(activity, "APK 安装包");
        assertEquals(size(8000), text(logs, R.id.file_total).toString());
        assertEquals(size(70000), text(apks, R.id.file_total).toString());
        List<View> rows = rows(activity);
        // Five rows: the log header, two log files, the APK header and one APK. The log file rows
        // start hidden (GONE).
        assertEquals(5, rows.size());
        assertEquals(View.GONE, rows.get(1).getVisibility());
        assertEquals(View.GONE, rows.get(2).getVisibility());
        // Clicking a header expands its group; after both are expanded, every row must be visible
        // and checked.
        logs.performClick();
        header(activity, "APK 安装包").performClick();
        rows = rows(activity);
        for (View row : rows) {
            assertEquals(View.VISIBLE, row.getVisibility());
            assertTrue(checked(row));
        }
        assertEquals(Arrays.asList("日志文件", "APK 安装包"), Arrays.asList(
                text(rows.get(0), R.id.result_title).toString(), text(rows.get(3), R.id.result_title).toString()));
        // The two logs are compared as a set because their order inside the group is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("one.log", "two.log")), new HashSet<>(Arrays.asList(
                text(rows.get(1), R.id.file_name).toString(), text(rows.get(2), R.id.file_name).toString())));
        assertEquals("app.apk", text(rows.get(4), R.id.file_name).toString());

        // Unchecking the APK header's icon clears the header and its file and removes 70000 from
        // the total, leaving the 8000 log bytes.
        header(activity, "APK 安装包").findViewById(R.id.file_check_icon).performClick();
        assertEquals(size(8000), text(activity, R.id.size_text).toString());
        rows = rows(activity);
        assertFalse(checked(rows.get(3)));
        assertFalse(checked(rows.get(4)));
        assertTrue(checked(rows.get(0)));

        activity.findViewById(R.id.clean_button).performClick();
        // The clean is over when result_title reads 清理结束. Only the selected logs are deleted, the
        // size text resets to 0 B, and three rows remain.
        Host.waitUntil(() -> "清理结束".contentEquals(text(activity, R.id.result_title)));
        assertEquals("已清理" + size(8000) + "垃圾", text(activity, R.id.cleanded).toString());
        assertEquals("0 B", text(activity, R.id.size_text).toString());
        assertEquals(3, rows(activity).size());
        assertFalse(log1.exists());
        assertFalse(log2.exists());
        assertTrue(apk.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_container).getVisibility());
    }

    /** A media scan started again, or stopped, ends the earlier walk: each file is listed and counted once. */
    @Test
    public void restartedOrStoppedMediaScansListEachFileOnce() throws Exception {
        Host.storageFile("a/b/c/one.log", 3000, 1);
        Host.storageFile("a/b/c/app.apk", 70000, 2);
        CleanService service = Host.bindCleanService();
        boolean[] done = {false};
        service.setOnScanListener(Host.listener(CleanService.ScanListener.class,
                (method, args) -> done[0] |= method.equals("onScanFinished")));
        // Two starts, a stop, then a final start: a walk not ended by the restart or the stop
        // would add the two files again.
        service.startMediaScan();
        service.startMediaScan();
        service.stopAllScans();
        service.startMediaScan();
        Host.waitUntil(() -> done[0]);
        // One more second on the main looper gives any earlier walk time to report late before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, service.getMediaFiles().size());
        // getCleanedSize is read through the binder that onBind returns: 3000 + 70000 = 73000,
        // which counts each file once.
        assertEquals(73000, ((CleanService.CleanBinder) service.onBind(null)).getCleanedSize());
    }

    /** Without junk the scan's end offers the deep scan, whose 确定 opens DeepCleanActivity. */
    @Test
    public void noJunkOffersTheDeepScan() throws Exception {
        // An mp3 alone yields no junk, so the scan ends with nothing found and the dialog appears.
        Host.storageFile("music/song.mp3", 4000, 1);
        HomeCleanActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("暂时没扫描到垃圾，是否进行深度扫描", text(dialog.getWindow().getDecorView(), android.R.id.message).toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeepCleanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Confirming the dialog starts the deep clean and finishes the quick clean.
        assertTrue(activity.isFinishing());
    }

    /** The vip button opens the deep clean. */
    @Test
    public void vipButtonOpensDeepClean() {
        HomeCleanActivity activity = open();
        activity.findViewById(R.id.vip_button).performClick();
        assertEquals(DeepCleanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
