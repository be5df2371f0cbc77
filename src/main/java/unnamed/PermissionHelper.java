/*
 * Static helpers that read display metrics and package info from a context, plus one that starts
 * this app's system settings page. The unit conversions round to the nearest whole number by
 * adding 0.5 before truncating.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Screen size and unit conversions, the version name and the app's system settings page.
 */
public class PermissionHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int pxToDp(int px, Context context) {
        // Example at density 2.75: 10 px gives 3.64 + 0.5, truncated to 4 dp; dpToPx(4) gives 11 +
        // 0.5, truncated to 11 px.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The version name of pkg, or "" when it isn't installed.
     */
    public static String getVersionName(Context context, String pkg) {
        try {
            // getPackageInfo throws rather than returning null for a missing package, hence the
            // catch.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the system's details page of this app, where its permissions are granted.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // Started without FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an Activity.
        context.startActivity(intent);
    }
}
