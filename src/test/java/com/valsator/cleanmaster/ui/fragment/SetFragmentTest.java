/*
 * Checks the set tab: after switching to it, the version text reads 1.0, and each of its two rows
 * starts WebActivity with a different TYPE extra.
 */
package com.valsator.cleanmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.ui.activity.MainActivity;
import com.valsator.cleanmaster.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {

    /** The set tab shows the version name; its rows open the agreement (TYPE "2") and the privacy policy ("1"). */
    @Test
    public void setTabShowsVersionAndOpensBothDocuments() {
        Host.bindCleanService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_set).performClick();
        // Idling the main looper runs the work posted by the tab switch, so the set fragment's
        // views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        activity.findViewById(R.id.agreement_row).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the later call
        // returns the privacy row's intent rather than this one again.
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("2", agreement.getStringExtra("TYPE"));
        activity.findViewById(R.id.privacy_row).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("1", privacy.getStringExtra("TYPE"));
    }
}
