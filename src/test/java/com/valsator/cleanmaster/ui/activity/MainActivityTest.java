/*
 * Checks the main screen's five tab fragments under Robolectric: which one is shown after each tab
 * click, how the clean tab depends on the storage permission, and that the shown tab survives
 * recreation and a debug-flag resume. start binds CleanService through Host before building the
 * activity. Tests then click tabs and let the main looper run so fragment transactions commit
 * before assertShown inspects the fragment manager. Permission results are fed by calling
 * onRequestPermissionsResult directly with request code 300.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tags assertShown checks; every one must already exist in the fragment manager, since a
     * missing tag leaves fragment null and the isHidden call throws.
     */
    private static final String[] TAGS = {"home", "soft", "wx", "app", "set"};
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    private static ActivityController<MainActivity> start() {
        Host.bindCleanService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks a tab and lets its fragment transaction run. */
    private static void click(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // Fragment transactions commit asynchronously; idling runs them so the next assertion sees
        // the new tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the fragment tagged shown is the only visible one of the five. */
    private static void assertShown(MainActivity activity, String shown) {
        // Idles again for callers that changed state without click, such as a direct permission
        // result or a resume.
        shadowOf(Looper.getMainLooper()).idle();
        for (String tag : TAGS) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The tag is the assertion message, so a failure names the fragment; the shown one
            // must be neither hidden nor invisible, and every other one must be hidden and not
            // visible.
            assertEquals(tag, !tag.equals(shown), fragment.isHidden());
            assertEquals(tag, tag.equals(shown), fragment.isVisible());
        }
        // Exactly five fragments: clicks, grants and recreation must never add duplicates.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    /** Each tab shows its own fragment and hides the other four. */
    @Test
    public void eachTabShowsOnlyItsFragment() {
        // Granted up front so the clean tab opens without a permission prompt.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = start().get();
        assertShown(activity, "home");
        // tabs[i] must lead to shown[i]; the sequence ends on home so the loop also checks the
        // return to the first fragment.
        int[] tabs = {R.id.tab_speed, R.id.tab_clean, R.id.tab_app, R.id.tab_set, R.id.tab_home};
        String[] shown = {"soft", "wx", "app", "set", "home"};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            assertShown(activity, shown[i]);
        }
    }

    /** Without the storage permission the clean tab requests it and opens on a grant. */
    @Test
    public void cleanTabRequestsStoragePermissionAndOpensOnGrant() {
        // No grant in this test, so the clean tab stays on home and asks for the permission
        // instead.
        MainActivity activity = start().get();
        click(activity, R.id.tab_clean);
        assertShown(activity, "home");
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow grant and the result callback are both supplied, since Robolectric does not
        // deliver a permission result on its own.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(300, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertShown(activity, "wx");
        // The grant path must never open a dialog, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A denial shows the 去授权 dialog, whose button opens this app's details settings. */
    @Test
    public void cleanTabDenialShowsDialogThatOpensAppSettings() {
        MainActivity activity = start().get();
        click(activity, R.id.tab_clean);
        // The denial goes through the same request code the activity used, 300, so it reaches the
        // clean-tab branch.
        activity.onRequestPermissionsResult(300, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertShown(activity, "home");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("去授权", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    /** The shown tab survives recreation, without the fragments being added again. */
    @Test
    public void shownTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = start();
        click(controller.get(), R.id.tab_set);
        // recreate destroys and rebuilds the activity from saved state; the new instance must
        // restore currentTab and the checked radio button while reusing the five fragments.
        MainActivity recreated = controller.recreate().get();
        assertShown(recreated, "set");
        assertEquals("set", recreated.currentTab);
        assertEquals(R.id.tab_set, recreated.tabGroup.getCheckedRadioButtonId());
    }

    /** The debug flag opens the app tab on the next resume, once. */
    @Test
    public void debugFlagOpensAppTabOnResume() {
        ActivityController<MainActivity> controller = start();
        // The resume consumes the flag: it opens the app tab and sets debug back to false, so a
        // later resume does not switch tabs again.
        APP.getInstance().setDebug(true);
        controller.pause().resume();
        assertShown(controller.get(), "app");
        assertFalse(APP.getInstance().isDebug());
    }
}
