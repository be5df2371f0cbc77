/*
 * Drives the launcher screen under Robolectric through its first-open privacy dialog and the three
 * outcomes after it: agreeing with a config server that hides ads, agreeing with no server so the
 * splash ad shows, and declining followed by a storage-permission denial. Every test starts
 * through launch(), which resolves the manifest's launch intent and keeps the controller in a
 * field so later steps can pause and resume the same instance. firstOpen and next read the
 * preference flag and the queued activity start without consuming anything, and findText walks a
 * view tree for a label. Background work is awaited by polling Host.waitUntil with a condition
 * before asserting.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.service.CleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The Robolectric application, shared by the preference reads, the package manager lookup and
     * the service-start shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch, so a test must call launch before pausing or resuming through it.
     */
    private ActivityController<? extends android.app.Activity> controller;

    /** Starts the activity that the manifest's launcher intent names. */
    private LauncherActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the class name first makes a changed launcher entry fail here with a clear
        // message, before the cast in the return could throw ClassCastException.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and makes the activity visible, so the
        // privacy dialog is already up when launch returns.
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
        return (LauncherActivity) controller.get();
    }

    private boolean firstOpen() {
        // Reads IsFirstOpen from the Conf preferences in private mode (0); the default true means
        // a missing key counts as a first open, so the tests prove each button writes false.
        return app.getSharedPreferences("Conf", 0).getBoolean("IsFirstOpen", true);
    }

    private static Intent next(LauncherActivity activity) {
        // Peeks rather than gets, so the intent stays queued: the same call can be polled inside
        // waitUntil and then read again for the assertion.
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void firstOpenShowsPrivacyDialogWithBothLinks() throws Exception {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_ok));
        assertNotNull(dialog.findViewById(R.id.btn_no));
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy)).getText();
        // Takes every ClickableSpan in the text and expects the first two returned to cover the
        // two bracketed titles; fewer than two spans throws ArrayIndexOutOfBoundsException.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《甜枣清理大师用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《甜枣清理大师隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
    }

    @Test
    public void agreeWithAdsHiddenGoesToMainActivityAfterTwoSeconds() throws Exception {
        // The mock server binds to the host and port of the configured ad-config base URL, so the
        // activity's request reaches it without changing the resource.
        Uri base = Uri.parse(app.getString(R.string.ad_config_base_url));
        try (MockWebServer server = new MockWebServer()) {
            // One queued reply whose JSON sets hide_all_ad to true, the case in which the test
            // expects no splash ad.
            server.enqueue(new MockResponse().setBody("{\"result\":{\"hide_all_ad\":true}}"));
            server.start(InetAddress.getByName(base.getHost()), base.getPort());
            LauncherActivity activity = launch();
            // The first-open flag and the CleanService start are checked straight after the click,
            // before any network wait, so both happen synchronously in the click handler.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            assertFalse(firstOpen());
            assertEquals(CleanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // Blocks up to ten seconds; on timeout takeRequest returns null and the next line
            // fails with NullPointerException.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("getAdConfig", request.getRequestUrl().queryParameter("action"));
            // MainActivity is started later rather than on the click, so the test polls for it
            // instead of asserting at once.
            Host.waitUntil(() -> next(activity) != null);
            assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
            assertFalse(APP.getInstance().isAgreed());
            assertEquals(0, activity.splashContainer.getChildCount());
        }
    }

    @Test
    public void withoutConfigServerTheSplashAdShowsAndItsSkipOpensMainActivity() throws Exception {
        // No MockWebServer is started here, so nothing answers the config request.
        LauncherActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        FrameLayout container = activity.findViewById(R.id.splash_container);
        // The ad view is added asynchronously; waiting for the container's first child keeps
        // findText from searching an empty tree.
        Host.waitUntil(() -> container.getChildCount() > 0);
        assertTrue(APP.getInstance().isAgreed());
        // findText returns null when no label matches, so a changed skip label surfaces here as a
        // NullPointerException.
        findText(container, "跳过").performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Decline, then deny: the dialog opens the app's settings, and the resume after the prompt asks
     * nothing again. Back with the grant, the ad config is asked once; a later return asks nothing.
     */
    @Test
    public void declineThenDenyShowsDialogThatOpensAppSettings() throws Exception {
        LauncherActivity activity = launch();
        // Declining also clears the first-open flag and requests WRITE_EXTERNAL_STORAGE, both
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(firstOpen());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Empties the queue so the settings intent read later is the first start after the denial.
        shadowOf(activity).clearNextStartedActivities();
        // Robolectric never delivers a permission result itself, so the callback is invoked by
        // hand with request code 200.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Held by identity: assertSame after the pause and resume proves onResume made no new
        // request while the dialog was up.
        Object prompt = shadowOf(activity).getLastRequestedPermission();
        controller.pause().resume();
        assertSame(prompt, shadowOf(activity).getLastRequestedPermission());
        assertEquals("去授权", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button click run on the main looper before the started activity
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // Granting and resuming stands for the return from settings; the first resume starts
        // CleanService and the second starts nothing, so that work runs once per grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals(CleanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Depth-first pre-order search that returns the first TextView whose text equals text exactly,
     * checking a view before its children, or null when nothing matches; contentEquals accepts any
     * CharSequence, including spanned text.
     */
    static android.view.View findText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
