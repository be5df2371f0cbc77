/*
 * Checks that the app tab lists each non-system installed app with its storage size and follows
 * package removals and installs. install registers a package and its storage stats with
 * Robolectric shadows, broadcast announces a change, and rows reads back the list's name and size
 * texts. Each step changes the shadow state before broadcasting, so the fragment's reload sees the
 * new package set.
 */
package com.valsator.cleanmaster.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsator.cleanmaster.Host;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppManagerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The label is the package name after its last dot, so com.example.alpha shows as alpha; the
     * stats are filed under the default volume for the current user.
     */
    private void install(String pkg, String applicationClass, int flags, long code, long data, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = applicationClass;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        stats.dataBytes = data;
        stats.cacheBytes = cache;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, pkg,
                Process.myUserHandle(), stats);
    }

    private void broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** Name and size text of each row of the app tab's list. */
    private static Map<String, String> rows(AppManagerFragment fragment) {
        // A TreeMap sorts rows by name, so the compared string ignores list order; rows with equal
        // names would collapse into one.
        Map<String, String> rows = new TreeMap<>();
        RecyclerView list = fragment.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.app_size)).getText().toString());
        }
        return rows;
    }

    @Test
    public void appTabListsUserAppsWithSizesAndFollowsInstallsAndRemovals() {
        // Usage-stats access is allowed before the activity starts, so the tab finds it already
        // granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        install("com.example.alpha", "com.example.alpha.AlphaApp", 0, 1024, 512, 512);
        install("com.example.beta", null, 0, 3 * 1024 * 1024, 0, 0);
        install("com.example.system", null, ApplicationInfo.FLAG_SYSTEM, 0, 0, 0);
        Host.bindCleanService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.appTab.performClick();
        AppManagerFragment fragment = main.appFragment;
        // Rows appear asynchronously, so the test waits for the first one before asserting.
        Host.waitUntil(() -> !rows(fragment).isEmpty());
        String self = app.getString(R.string.app_name);
        // alpha is 1024 + 512 + 512 = 2048 bytes, shown as 2.00 KB, and beta is 3 × 1024 × 1024
        // bytes, shown as 3.00 MB; the system package is left out, and the app under test shows 0
        // B because it has no stats.
        assertEquals("{alpha=2.00 KB, beta=3.00 MB, " + self + "=0 B}", rows(fragment).toString());

        shadowOf(app.getPackageManager()).removePackage("com.example.alpha");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.alpha");
        Host.waitUntil(() -> rows(fragment).size() == 2);
        assertEquals("{beta=3.00 MB, " + self + "=0 B}", rows(fragment).toString());

        // gamma's 100 bytes stay under 1 KB, so its size shows in plain bytes.
        install("com.example.gamma", null, 0, 100, 0, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma");
        Host.waitUntil(() -> rows(fragment).size() == 3);
        assertEquals("{beta=3.00 MB, gamma=100 B, " + self + "=0 B}", rows(fragment).toString());
    }
}
