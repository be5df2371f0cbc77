/*
 * Checks that the ad slot in three screens fills when APP's agreed flag is set and stays empty
 * when it is cleared. The three screens are the soft tab's speed fragment, the deep clean list and
 * the quick clean card. openTheThreePlaces binds the clean service and builds all three screens
 * into the shared fields, so each test sets the flag before calling it. The speed tab and quick
 * clean ads are containers whose child count shows whether an ad is in them. The deep clean ad is
 * read from the list's last row.
 */
package com.valsator.cleanmaster.ui.activity;

import static com.valsator.cleanmaster.ui.activity.LauncherActivityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's plain ad in the speed tab, the deep clean list and the quick clean. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ViewGroup speedTabAd;
    private DeepCleanActivity deepClean;
    private ViewGroup quickCleanAd;

    /**
     * The service is bound before any screen is built, the same order every test in these files
     * uses.
     */
    private void openTheThreePlaces() {
        Host.bindCleanService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The soft tab is clicked before softSpeedFragment's view is read, so the container lookup
        // runs on the fragment that tab shows.
        main.softTab.performClick();
        speedTabAd = main.softSpeedFragment.getView().findViewById(R.id.ad_container);
        deepClean = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        quickCleanAd = Robolectric.buildActivity(HomeCleanActivity.class).setup().get().findViewById(R.id.ad_card);
    }

    /** The ad row's view, bound in the list's last row. */
    private View deepCleanAdRow() {
        // The ad row is expected to be last: with ads the list holds 8 entries, so last is 7. The
        // row is scrolled to and waited for because its view holder only exists once it is laid
        // out.
        int last = deepClean.recyclerView.getAdapter().getItemCount() - 1;
        deepClean.recyclerView.scrollToPosition(last);
        Host.waitUntil(() -> deepClean.recyclerView.findViewHolderForAdapterPosition(last) != null);
        return deepClean.recyclerView.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.ad_layout);
    }

    @Test
    public void withAdsOnEachPlaceShowsTheAdAndItsCloseMarkRemovesIt() {
        APP.getInstance().setAgreed(true);
        openTheThreePlaces();
        // The 8 entries are the seven category rows plus the ad row. All three conditions are
        // awaited together since each place loads its ad on its own.
        Host.waitUntil(() -> speedTabAd.getChildCount() > 0 && quickCleanAd.getChildCount() > 0
                && deepClean.functions.size() == 8);
        assertNotNull(findText(speedTabAd, "广告"));
        assertNotNull(findText(quickCleanAd, "广告"));
        View adRow = deepCleanAdRow();
        assertEquals(View.VISIBLE, adRow.getVisibility());
        assertNotNull(findText(adRow, "广告"));

        // Each × close mark is clicked. The containers must then be empty and the list back to 7
        // entries, and the wait on the 广告 text allows for the list removal being applied later.
        findText(speedTabAd, "×").performClick();
        findText(quickCleanAd, "×").performClick();
        findText(adRow, "×").performClick();
        Host.waitUntil(() -> findText(deepClean.recyclerView, "广告") == null);
        assertEquals(0, speedTabAd.getChildCount());
        assertEquals(0, quickCleanAd.getChildCount());
        assertEquals(7, deepClean.functions.size());
    }

    @Test
    public void withAllAdsHiddenNoneLoads() {
        APP.getInstance().setAgreed(false);
        openTheThreePlaces();
        // Waiting for the scan to end gives the deep clean the time it would need to add an ad
        // row, so finding only 7 entries and no 广告 text is meaningful.
        Host.waitUntil(() -> !deepClean.scanning);
        assertEquals(0, speedTabAd.getChildCount());
        assertEquals(0, quickCleanAd.getChildCount());
        assertEquals(7, deepClean.functions.size());
        assertNull(findText(deepClean.recyclerView, "广告"));
    }
}
