/*
 * Tests the recent-app speed-up detail screen end to end under Robolectric: the usage-access gate,
 * the list of recently used user apps, the percent label and the one-tap stop. Helpers install
 * fake packages in the shadow package manager, add usage-stat buckets dated relative to now, and
 * set the usage-stats app op. openFromSpeedTab then builds MainActivity, taps the speed tab and
 * its detail button, and starts the detail activity from the captured intent. Scans run in the
 * background in the CleanService bound through Host, so tests poll with Host.waitUntil before
 * reading rows from the RecyclerView.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SoftSpeedDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the first test can switch MainActivity to its app tab after the detail screen is
     * open.
     */
    private MainActivity main;

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the last dot-separated segment, e.g. com.example.alpha gives alpha, which
        // is what names() reads back from the rows.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        // flags 0 makes a user app; FLAG_SYSTEM marks a system app, which the second test expects
        // to be left off the list.
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void used(String pkg, long msAgo) {
        // A bucket that starts, ends and was last used at the same moment, msAgo milliseconds
        // before now.
        bucket(pkg, msAgo, msAgo, msAgo);
    }

    /** A usage bucket from firstAgo to lastAgo whose package was last used lastUsedAgo ms ago. */
    private void bucket(String pkg, long firstAgo, long lastAgo, long lastUsedAgo) {
        // Every timestamp is an offset from the current clock, so a bucket keeps the same age
        // whenever the test runs.
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - firstAgo)
                        .setLastTimeStamp(now - lastAgo).setLastTimeUsed(now - lastUsedAgo).build());
    }

    private void setUsageAccess(int mode) {
        // Sets the OPSTR_GET_USAGE_STATS mode for this app's uid; the tests treat MODE_DEFAULT as
        // not granted and MODE_ALLOWED as granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** Opens the detail as the user does: speed tab, then its detail button. */
    private SoftSpeedDetailActivity openFromSpeedTab() {
        // Does not bind CleanService itself; every caller binds through Host first.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.softTab.performClick();
        // Runs the fragment switch so softSpeedFragment has a view before its button is found.
        shadowOf(Looper.getMainLooper()).idle();
        main.softSpeedFragment.getView().findViewById(R.id.show_detail).performClick();
        // Robolectric records the start but does not launch it, so the test takes the intent and
        // builds the detail activity itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SoftSpeedDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SoftSpeedDetailActivity.class, intent).setup().get();
    }

    private static List<String> names(SoftSpeedDetailActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.recyclerView;
        // Reads only the rows currently attached as children, so the result is what is laid out,
        // not the adapter's whole data.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void withoutUsageAccessTheDialogOpensItsSettingsAndTheListPercentAndAppTabFollowTheGrant() {
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        install("com.example.alpha", 0);
        // Enough apps that the installed-app scan outlasts the recent-app scan.
        for (int i = 0; i < 150; i++) {
            install("com.example.idle" + i, 0);
        }
        used("com.example.alpha", 10000);
        Host.bindCleanService();
        SoftSpeedDetailActivity activity = openFromSpeedTab();
        // Lets the access check post its dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("软件管理需要开启读取软件信息权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // RESULT_CANCELED is what a return from settings delivers; the list still fills
        // afterwards, so the screen checks access again rather than trusting the result code.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        Host.waitUntil(() -> !names(activity).isEmpty());
        assertEquals(Arrays.asList("alpha"), names(activity));
        assertEquals("99", activity.percentText.getText().toString());

        // Switches MainActivity to the app tab, then a package-added broadcast for beta must reach
        // its fragment and grow that list.
        main.appTab.performClick();
        install("com.example.beta", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.beta")));
        Host.waitUntil(() -> main.appFragment.apps.size() == 153);
    }

    @Test
    public void listsRecentUserAppsAndOneTapStopsTheCheckedOnes() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        for (String name : new String[]{"alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta"}) {
            install("com.example." + name, 0);
        }
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // alpha, beta, gamma, the system app and this app were all used ten seconds ago; of these,
        // the test expects only the three user apps other than this one to be listed.
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta", "com.example.gamma",
                "com.example.system", app.getPackageName()}) {
            used(pkg, 10000);
        }
        // delta's last use five minutes ago, and eta never being used, both keep them out of the
        // expected three rows.
        used("com.example.delta", 5 * 60000);
        // Buckets that overlap the last minute: epsilon's last use is two hours old; alpha has a second one.
        bucket("com.example.epsilon", 3 * 3600000, 0, 2 * 3600000);
        // alpha's second bucket means one package appears twice in the stats, yet the list must
        // show it once.
        bucket("com.example.alpha", 3 * 3600000, 0, 20000);
        CleanService service = Host.bindCleanService();
        // Asked while the installed-app scan from onCreate runs: that scan is waited for, not run twice.
        boolean[] recent = {false};
        service.setOnScanRunningAppListener(apps -> recent[0] = true);
        // Started while the installed-app scan from onCreate is still running, so the listener
        // firing shows the request waited for that scan.
        service.startRecentAppScan();
        Host.waitUntil(() -> recent[0]);
        // Advancing the main looper one second lets callbacks posted by the scans finish before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(8, service.getInstalledApps().size());
        SoftSpeedDetailActivity activity = openFromSpeedTab();
        Host.waitUntil(() -> !names(activity).isEmpty());
        List<String> shown = names(activity);
        assertEquals(3, shown.size());
        // Row order is not asserted; a TreeSet sorts the names so only the set of three is
        // compared.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), new ArrayList<>(new TreeSet<>(shown)));
        assertEquals("62", activity.percentText.getText().toString());

        // Checks the first and third shown rows; since order is unknown, the asserts below refer
        // to shown.get(i) rather than fixed names.
        activity.recyclerView.getChildAt(0).findViewById(R.id.check).performClick();
        activity.recyclerView.getChildAt(2).findViewById(R.id.check).performClick();
        assertEquals("一键清理（ 2 项)", activity.cleanButton.getText().toString());
        activity.cleanButton.performClick();
        // Stopping runs off the main thread; the list shrinks to the single unchecked row.
        Host.waitUntil(() -> names(activity).size() == 1);

        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        assertEquals(Arrays.asList(shown.get(1)), names(activity));
        assertTrue(am.isPackageForceStopped("com.example." + shown.get(0)));
        assertTrue(am.isPackageForceStopped("com.example." + shown.get(2)));
        assertFalse(am.isPackageForceStopped("com.example." + shown.get(1)));
        // getBackgroundPackage returns the package of the latest killBackgroundProcesses call, so
        // the third row was stopped last.
        assertEquals("com.example." + shown.get(2), am.getBackgroundPackage());
        assertEquals("87", activity.percentText.getText().toString());
        // With nothing checked the label drops its count.
        assertEquals("一键清理", activity.cleanButton.getText().toString());
    }
}
