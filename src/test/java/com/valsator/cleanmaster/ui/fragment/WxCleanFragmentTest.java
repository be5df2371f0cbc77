/*
 * Drives the chat-app clean tab against files laid out on external storage, checking the sizes it
 * shows, what cleaning deletes and which files the scan keeps. makeTree builds the tree, and
 * openCleanTab grants storage permission, starts MainActivity and opens the tab. waitForSizes and
 * rows read the size texts once a scan has ended. The last test calls CleanService directly.
 */
package com.valsator.cleanmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.WxModel;
import com.valsator.cleanmaster.service.CleanService;
import com.valsator.cleanmaster.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxCleanFragmentTest {
    static final String MM = "Tencent/MicroMsg/";
    static final String CACHE = "Android/data/com.tencent.mm/Cache/";

    /** The chat-app tree: two user folders, their chat folders, received files and the cache. */
    public static void makeTree() throws Exception {
        // By size, the second argument: images 100 + 200 = 300, voice 30 + 40 = 70, video 50 + 60
        // = 110, moments 11 + 12 = 23, Download 70 + 80 = 150 and cache 13 + 14 = 27, for a total
        // of 680 bytes.
        Host.storageFile(MM + "u1/image2/a.jpg", 100, 1);
        Host.storageFile(MM + "u2/image2/b.png", 200, 40);
        Host.storageFile(MM + "u1/voice2/v.amr", 30, 1);
        Host.storageFile(MM + "u2/voice2/w.amr", 40, 10);
        Host.storageFile(MM + "u1/video/m.mp4", 50, 1);
        Host.storageFile(MM + "u2/video/n.mp4", 60, 100);
        Host.storageFile(MM + "u1/sns/s1", 11, 1);
        Host.storageFile(MM + "u2/sns/s2", 12, 1);
        Host.storageFile(MM + "Download/doc.pdf", 70, 1);
        Host.storageFile(MM + "Download/old.zip", 80, 400);
        Host.storageFile(CACHE + "c1", 13, 1);
        Host.storageFile(CACHE + "sub/c2", 14, 1);
    }

    /** Starts MainActivity with the storage permission and opens the clean tab until its scan shows. */
    public static MainActivity openCleanTab() {
        // The permission is granted before the activity is built, so the clean tab's scan finds it
        // in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.bindCleanService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tab_clean).performClick();
        waitForSizes(activity.wxCleanFragment);
        return activity;
    }

    static void waitForSizes(WxCleanFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        // The clean test asserts that picSizeText goes GONE on clean and comes back when the sizes
        // are in, so its visibility marks a finished scan.
        Host.waitUntil(() -> fragment.picSizeText.getVisibility() == View.VISIBLE);
    }

    /** Total, moments, cache, chat images, chat videos, voice, received files. */
    static String rows(WxCleanFragment f) {
        // By the asserted numbers, picSizeText holds moments (23 B), videoSizeText holds chat
        // images (300 B) and docSizeText holds chat videos (110 B), not what their names say.
        TextView[] views = {f.totalSizeText, f.picSizeText, f.cacheSizeText, f.videoSizeText,
                f.docSizeText, f.voiceSizeText, f.otherSizeText};
        StringBuilder text = new StringBuilder();
        for (TextView view : views) {
            // A hidden text is marked (hidden), so it cannot pass for a shown one.
            text.append(view.getText()).append(view.getVisibility() == View.VISIBLE ? "|" : "(hidden)|");
        }
        return text.toString();
    }

    private static boolean exists(String path) {
        return new File(Environment.getExternalStorageDirectory(), path).exists();
    }

    /** The clean tab shows each kind's size; clean deletes moments and cache and lowers the total by both. */
    @Test
    public void cleanTabShowsSizesAndCleanDeletesMomentsAndCache() throws Exception {
        makeTree();
        MainActivity activity = openCleanTab();
        WxCleanFragment fragment = activity.wxCleanFragment;
        assertTrue(fragment.isVisible());
        assertFalse(activity.homeFragment.isVisible());
        assertEquals("680 B|23 B|27 B|300 B|110 B|70 B|150 B|", rows(fragment));
        fragment.cleanButton.performClick();
        // Clean hides the sizes at once, so the wait below cannot pass on the old values.
        assertEquals(View.GONE, fragment.picSizeText.getVisibility());
        Host.waitUntil(() -> fragment.picSizeText.getVisibility() == View.VISIBLE);
        // Only moments and cache drop to 0 B, and the total falls by both: 680 − 23 − 27 = 630.
        assertEquals("630 B|0 B|0 B|300 B|110 B|70 B|150 B|", rows(fragment));
        assertFalse(exists(MM + "u1/sns/s1") || exists(MM + "u2/sns/s2") || exists(CACHE + "c1") || exists(CACHE + "sub/c2"));
        assertTrue(exists(MM + "u1/image2/a.jpg") && exists(MM + "u2/voice2/w.amr") && exists(MM + "u1/video/m.mp4")
                && exists(MM + "Download/doc.pdf"));
    }

    /** Slip 8: leaving the clean tab and coming back, or back from a detail that cleaned, rescans to the same sizes and models, none doubled. */
    @Test
    public void returningToTheTabShowsTheSameSizes() throws Exception {
        makeTree();
        MainActivity activity = openCleanTab();
        // Leaving and reopening the tab rescans, and the sizes must match the first scan rather
        // than add to it.
        activity.findViewById(R.id.tab_home).performClick();
        activity.findViewById(R.id.tab_clean).performClick();
        WxCleanFragment fragment = activity.wxCleanFragment;
        waitForSizes(fragment);
        assertEquals("680 B|23 B|27 B|300 B|110 B|70 B|150 B|", rows(fragment));

        fragment.picButton.performClick();
        // The detail is started for result; handing back a result with TYPE true is followed by
        // the rescan that the next lines wait for.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(detail, 200, new Intent().putExtra("TYPE", true));
        waitForSizes(fragment);
        assertEquals("680 B|23 B|27 B|300 B|110 B|70 B|150 B|", rows(fragment));
        // After three scans the model lists still hold 2 and 1 entries, so the scans do not append
        // to them.
        assertEquals(2, fragment.selectedModels.size());
        assertEquals(1, fragment.cacheModels.size());
    }

    /**
     * Gathers the file names of models whose dir equals the key exactly, sorted so scan order does
     * not matter; a key that matches no model gives an empty list.
     */
    private static List<String> names(CleanService service, String dir) {
        List<String> names = new ArrayList<>();
        for (WxModel model : service.getWxModels()) {
            if (model.dir.equals(dir)) {
                for (FileModel file : model.files) {
                    names.add(new File(file.getPath()).getName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Chat-app scan rules: the wildcard reaches every user folder, image2/voice2/video keep their kind, Download and Cache keep all. */
    @Test
    public void wxScanKeepsEachFoldersKindInEveryUserFolder() throws Exception {
        // Every kind folder of both users gets one file of each type, named with the user prefix,
        // so the results show which types each folder kept.
        for (String user : new String[]{"u1", "u2"}) {
            for (String dir : new String[]{"image2", "voice2", "video"}) {
                for (String name : new String[]{"p.jpg", "c.amr", "m.mp4", "t.txt"}) {
                    Host.storageFile(MM + user + "/" + dir + "/" + user + name, 10, 1);
                }
            }
        }
        // Nested files under Download and the cache check that those folders keep everything, at
        // any depth.
        Host.storageFile(MM + "Download/d.jpg", 10, 1);
        Host.storageFile(MM + "Download/sub/e.bin", 10, 1);
        Host.storageFile(CACHE + "x.amr", 10, 1);
        Host.storageFile(CACHE + "sub/y", 10, 1);
        CleanService service = Host.bindCleanService();
        // A one-element array lets the lambda set the flag, and |= keeps it true once
        // onScanFinished has come, whatever calls follow.
        boolean[] done = {false};
        service.setOnScanListener(Host.listener(CleanService.ScanListener.class,
                (method, args) -> done[0] |= method.equals("onScanFinished")));
        service.startWxScan();
        Host.waitUntil(() -> done[0]);
        // The wildcard key covers both users: image2 keeps only .jpg, voice2 only .amr and video
        // only .mp4, and t.txt is dropped everywhere.
        assertEquals(Arrays.asList("u1p.jpg", "u2p.jpg"), names(service, MM + "********/image2"));
        assertEquals(Arrays.asList("u1c.amr", "u2c.amr"), names(service, MM + "********/voice2"));
        assertEquals(Arrays.asList("u1m.mp4", "u2m.mp4"), names(service, MM + "********/video"));
        assertEquals(Arrays.asList("d.jpg", "e.bin"), names(service, MM + "Download"));
        assertEquals(Arrays.asList("x.amr", "y"), names(service, CACHE));
    }
}
