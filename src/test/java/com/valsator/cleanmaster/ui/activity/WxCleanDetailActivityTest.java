/*
 * Exercises the chat-app clean detail screen opened from the clean tab: the image grid and its
 * delete, the age-grouped lists for video, voice and files, select-all and header selection, voice
 * playback, and opening a video. main builds the file tree and opens the clean tab through
 * WxCleanFragmentTest. open taps one of the tab's buttons, builds the detail activity from the
 * captured intent and waits until every model has a laid-out row. rows and row read the
 * RecyclerView back as header labels or file names, so assertions compare what is on screen.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.ui.fragment.WxCleanFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxCleanDetailActivityTest {

    /** Opens the clean tab on the chat-app tree. */
    private static MainActivity main() throws Exception {
        WxCleanFragmentTest.makeTree();
        return WxCleanFragmentTest.openCleanTab();
    }

    /** Taps the clean tab's button and starts the detail screen it asks for, until its rows are laid out. */
    private static WxCleanDetailActivity open(MainActivity main, int button) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WxCleanDetailActivity.class.getName(), intent.getComponent().getClassName());
        WxCleanDetailActivity detail = Robolectric.buildActivity(WxCleanDetailActivity.class, intent).setup().get();
        // Both halves are needed: the child count alone equals the size of an empty model list
        // before loading.
        Host.waitUntil(() -> !detail.models.isEmpty() && detail.recyclerView.getChildCount() == detail.models.size());
        return detail;
    }

    private static String name(BaseModel model) {
        // Casts to FileModel, so a header model would throw ClassCastException; rows only calls it
        // for rows without a title view.
        return new File(((FileModel) model).getPath()).getName();
    }

    /** The shown rows: a header's title and size, or a file's name. */
    private static List<String> rows(WxCleanDetailActivity detail) {
        // Runs 100 ms of main-thread work so adapter updates are laid out before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < detail.recyclerView.getChildCount(); i++) {
            View child = detail.recyclerView.getChildAt(i);
            TextView title = child.findViewById(R.id.tv_wx_title);
            // A header row has tv_wx_title and tv_size, giving e.g. "一周以内 0 B"; any other row maps
            // back through its adapter position to its model's file name.
            rows.add(title != null ? title.getText() + " " + ((TextView) child.findViewById(R.id.tv_size)).getText()
                    : name(detail.models.get(detail.recyclerView.getChildAdapterPosition(child))));
        }
        return rows;
    }

    private static View row(WxCleanDetailActivity detail, int position) {
        // findViewByPosition returns null for a position not laid out; open waits until every
        // model has a row, so positions below models.size() resolve.
        return detail.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /** The image grid lists the image2 pictures; 清理 deletes the selected one from disk and list; back reports TYPE true. */
    @Test
    public void imageGridCleansTheSelectedPictureAndBackReportsTheChange() throws Exception {
        WxCleanDetailActivity detail = open(main(), R.id.show_img);
        assertEquals("聊天图片", detail.titleView.getText().toString());
        assertTrue(detail.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        List<String> names = rows(detail);
        // Sorted first because the grid's order is not asserted.
        Collections.sort(names);
        assertEquals(List.of("a.jpg", "b.png"), names);
        // Both models are held before the clean, since deleting shifts the indexes.
        FileModel picked = (FileModel) detail.models.get(0);
        FileModel kept = (FileModel) detail.models.get(1);
        row(detail, 0).findViewById(R.id.select).performClick();
        detail.findViewById(R.id.tv_clean).performClick();
        Host.waitUntil(() -> detail.models.size() == 1);
        assertFalse(new File(picked.getPath()).exists());
        assertTrue(new File(kept.getPath()).exists());
        assertEquals(List.of(name(kept)), rows(detail));
        // Back after a deletion finishes with code 200 and TYPE true, so the caller learns the
        // files changed.
        detail.backView.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(200, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("TYPE", false));
    }

    /** Videos, voice clips and received files are listed under their age headers. */
    @Test
    public void videoVoiceAndFilesAreListedUnderAgeHeaders() throws Exception {
        MainActivity main = main();
        // Each list pairs an age header with the file under it; header sizes read 0 B because
        // nothing is selected yet.
        assertEquals(List.of("一周以内 0 B", "m.mp4", "一年以内 0 B", "n.mp4"), rows(open(main, R.id.show_video)));
        assertEquals(List.of("一周以内 0 B", "v.amr", "一月以内 0 B", "w.amr"), rows(open(main, R.id.show_voice)));
        assertEquals(List.of("一周以内 0 B", "doc.pdf", "更久 0 B", "old.zip"), rows(open(main, R.id.file_size_text)));
    }

    /** 全选 selects every row and turns into 全不选, which clears them; a header selects its own group. */
    @Test
    public void selectAllAndHeaderSelectTheirRows() throws Exception {
        WxCleanDetailActivity detail = open(main(), R.id.show_voice);
        detail.selectAllView.performClick();
        assertEquals("全不选", detail.selectAllView.getText().toString());
        for (BaseModel model : detail.models) {
            assertTrue(model.isSelect());
        }
        detail.selectAllView.performClick();
        assertEquals("全选", detail.selectAllView.getText().toString());
        // Position 2 is the second header; selecting it marks only w.amr, and its size becomes
        // that group's selected total, 40 B, while v.amr stays unselected.
        row(detail, 2).findViewById(R.id.select).performClick();
        assertEquals(List.of("一周以内 0 B", "v.amr", "一月以内 40 B", "w.amr"), rows(detail));
        assertFalse(detail.models.get(1).isSelect());
        assertTrue(detail.models.get(3).isSelect());
    }

    /** Tapping an .amr clip converts it into the cache and plays the converted copy. */
    @Test
    public void tappingAnAmrClipPlaysItsConvertedCopy() throws Exception {
        WxCleanDetailActivity detail = open(main(), R.id.show_voice);
        File converted = new File(detail.getExternalCacheDir(), "voice/v.amr.mp3");
        // ShadowMediaPlayer rejects a data source with no registered MediaInfo, so the converted
        // path is registered before the tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(converted.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo());
        row(detail, 1).performClick();
        assertEquals(30, converted.length());
        // Shadow.extract gives the shadow of the activity's own player, whose data source and
        // state prove the converted copy is what plays.
        ShadowMediaPlayer player = Shadow.extract(detail.mediaPlayer);
        assertEquals(DataSource.toDataSource(converted.getAbsolutePath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    /** Tapping a video opens a chooser that views it through the app's file provider. */
    @Test
    public void tappingAVideoOpensAChooserForItsContentUri() throws Exception {
        WxCleanDetailActivity detail = open(main(), R.id.show_video);
        // Position 1 is m.mp4, the row under the first header.
        row(detail, 1).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.valsator.cleanmaster.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Tencent/MicroMsg/u1/video/m.mp4"));
        // The read-grant flag lets the app picked in the chooser open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
