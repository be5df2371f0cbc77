/*
 * Drives the deep clean detail screen from a real overview. @Before writes files of every category
 * with set sizes and ages, opens DeepCleanActivity and waits for its scan. open(row) taps an
 * overview row and builds the detail from the intent that tap started, keeping both in fields so a
 * result can later be handed back. rows() turns the detail's items into strings: a header becomes
 * its label and size, a file becomes its name. The tests check age grouping, how checks move the
 * group and headline totals, what 清理 deletes and reports, and the tap actions for audio and video.
 */
package com.valsator.cleanmaster.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeepCleanActivity overview;
    private Intent detailIntent;
    private ActivityController<DeepCleanDetailActivity> detail;

    /** Files of every category on storage, then the overview opened and its full scan finished. */
    @Before
    public void scanned() throws Exception {
        // Sizes make every total unique: logs 30 + 5 = 35, audio 100 + 50 = 150, video 200 + 300 =
        // 500, APKs 300 + 400 = 700. The third argument decides the age group: in the expectations
        // below, 1 and 2 fall under 一周以内, 10 and 20 under 一月以内, 40 and 100 under 一年以内, and 400 and
        // 500 under 更久.
        Host.storageFile("logs/a.log", 30, 1);
        Host.storageFile("logs/b.log", 5, 20);
        Host.storageFile("movies/big.bin", 21 * 1024 * 1024, 10);
        Host.storageFile("music/song.mp3", 100, 1);
        Host.storageFile("voice/clip.amr", 50, 40);
        Host.storageFile("movies/clip.mp4", 200, 1);
        Host.storageFile("movies/old.mp4", 300, 400);
        Host.storageFile("Download/doc.txt", 700, 100);
        Host.storageFile("pics/p.jpg", 10, 3);
        Host.storageFile("apps/new.apk", 300, 2);
        Host.storageFile("apps/old.apk", 400, 500);
        Host.bindCleanService();
        overview = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        Host.waitUntil(() -> !overview.scanning);
    }

    /**
     * Lays the list out at 1080 by 5000 px so that every row of these short lists gets a view
     * holder without any scrolling.
     */
    private static void layout(RecyclerView list) {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the overview row and starts the detail it asks for, as Android would. */
    private DeepCleanDetailActivity open(int overviewRow) {
        // The overview starts the detail for a result. Keeping its intent lets the clean test pass
        // the result back the way Android would.
        row(overview.recyclerView, overviewRow).findViewById(R.id.action_text).performClick();
        detailIntent = shadowOf(overview).getNextStartedActivityForResult().intent;
        detail = Robolectric.buildActivity(DeepCleanDetailActivity.class, detailIntent).setup();
        // Idling the main looper lets the detail's service connection and list building finish
        // before the caller reads items.
        shadowOf(getMainLooper()).idle();
        return detail.get();
    }

    /** Headers as "label size", files by name, in list order. */
    private static List<String> rows(DeepCleanDetailActivity d) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < d.items.size(); i++) {
            View v = row(d.recyclerView, i);
            BaseModel item = d.items.get(i);
            // Headers come in two layouts. The list layout has tv_time_type and tv_timetype_size,
            // the grid layout has tv_file_type and tv_type_size, and the presence of tv_time_type
            // tells which layout is bound.
            if (item instanceof FileTimeTypeModel) {
                boolean list = v.findViewById(R.id.tv_time_type) != null;
                rows.add(text(v, list ? R.id.tv_time_type : R.id.tv_file_type) + " " + text(v, list ? R.id.tv_timetype_size : R.id.tv_type_size));
            } else {
                rows.add(new File(((FileModel) item).getPath()).getName());
            }
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String headline(DeepCleanDetailActivity d) {
        return text(d.getWindow().getDecorView(), R.id.tv_total_size);
    }

    /** Clicks a view of a row, then checks the headline and every header row. */
    private static void click(DeepCleanDetailActivity d, int position, int id, String headline, String... rows) {
        row(d.recyclerView, position).findViewById(id).performClick();
        assertEquals(headline, headline(d));
        // File rows are bare names without a space, so dropping every string without a space
        // leaves only header strings such as "一周以内 30 B".
        List<String> headers = new ArrayList<>(rows(d));
        headers.removeIf(r -> !r.contains(" "));
        assertEquals(Arrays.asList(rows), headers);
    }

    /** Each overview row opens a detail listing exactly the files that row counted, grouped by age (slip 3), rebuilt the same; back without a clean gives IsClean false. */
    @Test
    public void eachRowOpensItsOwnFilesGroupedByAge() {
        // Each line holds the title, the headline total, then the headers and files in list order.
        // The image detail shows p.jpg with no age header.
        String[][] expected = {
                {"日志文件", "35 B", "一周以内 30 B", "a.log", "一月以内 5 B", "b.log"},
                {"大文件", "21.00 MB", "一月以内 21.00 MB", "big.bin"},
                {"音频文件", "150 B", "一周以内 100 B", "song.mp3", "一年以内 50 B", "clip.amr"},
                {"视频文件", "500 B", "一周以内 200 B", "clip.mp4", "更久 300 B", "old.mp4"},
                {"下载文件", "700 B", "一年以内 700 B", "doc.txt"},
                {"图片文件", "10 B", "p.jpg"},
                {"APK 安装包", "700 B", "一周以内 300 B", "new.apk", "更久 400 B", "old.apk"},
        };
        for (int r = 0; r < expected.length; r++) {
            DeepCleanDetailActivity d = open(r);
            List<String> shown = new ArrayList<>(Arrays.asList(d.titleText.getText().toString(), headline(d)));
            shown.addAll(rows(d));
            assertEquals(Arrays.asList(expected[r]), shown);
            // Android connects the service again after it restarts: the list is rebuilt the same.
            d.serviceConnection.onServiceConnected(null, d.cleanTask);
            shadowOf(getMainLooper()).idle();
            assertEquals(shown.subList(2, shown.size()), rows(d));
            // Audio, video and image (rows 2, 3 and 5) use a grid layout; the other rows use a
            // linear list.
            assertEquals(r == 2 || r == 3 || r == 5, d.recyclerView.getLayoutManager() instanceof GridLayoutManager);
            d.findViewById(R.id.iv_back).performClick();
            // Leaving without a clean returns code 200 with IsClean false. The default of true
            // passed to getBooleanExtra makes a missing extra fail the check too.
            assertEquals(200, shadowOf(d).getResultCode());
            assertFalse(shadowOf(d).getResultIntent().getBooleanExtra("IsClean", true));
        }
    }

    /**
     * Unchecking a header or a file moves its group and the headline by its size only, others kept
     * (slip 7); a header tap over an unchecked file moves the headline only by the files it changes.
     */
    @Test
    public void checksMoveGroupAndHeadlineTotals() {
        // Headers sit at 0 and 2, a.log at 1 and b.log at 3. Unchecking header 0 takes the
        // headline from 35 to 5, and b.log moves only its own group. After a.log is unchecked, the
        // next header tap changes no total and the one after it rechecks a.log, bringing the
        // headline back to 35 B.
        DeepCleanDetailActivity logs = open(0);
        click(logs, 0, R.id.item_select_image, "5 B", "一周以内 0 B", "一月以内 5 B");
        click(logs, 0, R.id.item_select_image, "35 B", "一周以内 30 B", "一月以内 5 B");
        click(logs, 3, R.id.item_select_image, "30 B", "一周以内 30 B", "一月以内 0 B");
        click(logs, 3, R.id.item_select_image, "35 B", "一周以内 30 B", "一月以内 5 B");
        click(logs, 1, R.id.item_select_image, "5 B", "一周以内 0 B", "一月以内 5 B");
        click(logs, 0, R.id.item_select_image, "5 B", "一周以内 0 B", "一月以内 5 B");
        click(logs, 0, R.id.item_select_image, "35 B", "一周以内 30 B", "一月以内 5 B");

        // The same steps on the grid layout through R.id.check, with song.mp3 at 1 and clip.amr at
        // 3. Once both files are unchecked, a header tap keeps 0 B, and the next one restores only
        // its own 100 B group.
        DeepCleanDetailActivity audio = open(2);
        click(audio, 0, R.id.check, "50 B", "一周以内 0 B", "一年以内 50 B");
        click(audio, 0, R.id.check, "150 B", "一周以内 100 B", "一年以内 50 B");
        click(audio, 3, R.id.check, "100 B", "一周以内 100 B", "一年以内 0 B");
        click(audio, 1, R.id.check, "0 B", "一周以内 0 B", "一年以内 0 B");
        click(audio, 0, R.id.check, "0 B", "一周以内 0 B", "一年以内 0 B");
        click(audio, 0, R.id.check, "100 B", "一周以内 100 B", "一年以内 0 B");

        // The video grid repeats the steps through f_select_view, with clip.mp4 at 1 and old.mp4
        // at 3.
        DeepCleanDetailActivity video = open(3);
        click(video, 0, R.id.f_select_view, "300 B", "一周以内 0 B", "更久 300 B");
        click(video, 0, R.id.f_select_view, "500 B", "一周以内 200 B", "更久 300 B");
        click(video, 3, R.id.f_select_view, "200 B", "一周以内 200 B", "更久 0 B");
        click(video, 1, R.id.f_select_view, "0 B", "一周以内 0 B", "更久 0 B");
        click(video, 0, R.id.f_select_view, "0 B", "一周以内 0 B", "更久 0 B");
        click(video, 0, R.id.f_select_view, "200 B", "一周以内 200 B", "更久 0 B");
    }

    /** 清理 deletes the selected files only, from disk and list; back then reports IsClean, and the overview's rescan outlives the closed detail. */
    @Test
    public void cleanDeletesSelectedFilesAndBackReportsIsClean() {
        DeepCleanDetailActivity d = open(0);
        // Unchecks b.log so only a.log is selected for cleaning.
        row(d.recyclerView, 3).findViewById(R.id.item_select_image).performClick();
        d.findViewById(R.id.btn_clean).performClick();
        // The rotating animation is paused once the clean ends, which is the signal used here that
        // the deletion has run.
        Host.waitUntil(() -> d.rotateAnimator.isPaused());
        File root = Environment.getExternalStorageDirectory();
        assertFalse(new File(root, "logs/a.log").exists());
        assertTrue(new File(root, "logs/b.log").exists());
        // a.log leaves the list while the unchecked b.log stays, and both group totals read 0 B.
        assertEquals(Arrays.asList("一周以内 0 B", "一月以内 0 B", "b.log"), rows(d));
        assertEquals("0 B", headline(d));
        d.onBackPressed();
        assertEquals(200, shadowOf(d).getResultCode());
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("IsClean", false));
        // As on Android, the overview gets the result before the detail is destroyed.
        shadowOf(overview).receiveResult(detailIntent, 200, shadowOf(d).getResultIntent());
        detail.destroy();
        Host.waitUntil(() -> !overview.scanning);
        assertEquals(1, overview.functions.get(0).getFileCount());
    }

    /** Tapping audio plays it (an .amr converted into the cache first); tapping a video opens a chooser. */
    @Test
    public void audioPlaysAndVideoOpensChooser() {
        DeepCleanDetailActivity audio = open(2);
        String song = ((FileModel) audio.items.get(1)).getPath();
        // An .amr is expected to be converted to its storage path plus .mp3 under the external
        // cache. Both paths get shadow media info so the player accepts them as data sources.
        String converted = new File(app.getExternalCacheDir(), "voice/clip.amr.mp3").getAbsolutePath();
        for (String path : new String[]{song, converted}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        row(audio.recyclerView, 1).performClick();
        assertEquals(DataSource.toDataSource(song), shadowOf(audio.mediaPlayer).getDataSource());
        row(audio.recyclerView, 3).performClick();
        // The converted file keeps clip.amr's 50 bytes, and the player's source switches to the
        // converted path.
        assertEquals(50, new File(converted).length());
        assertEquals(DataSource.toDataSource(converted), shadowOf(audio.mediaPlayer).getDataSource());

        DeepCleanDetailActivity video = open(3);
        row(video.recyclerView, 1).performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.valsator.cleanmaster.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/movies/clip.mp4"));
        assertEquals("video/*", view.getType());
    }
}
