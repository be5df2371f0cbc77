/*
 * Stateless helper reached through one shared instance. formatSize turns a byte count into text
 * with binary units, two methods query the external storage volume through StatFs, and
 * getPackageSize reads a package's storage stats and reports them through a callback instead of a
 * return value.
 */
package unnamed;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.util.Locale;

/**
 * Byte counts as text, the size of external storage and the sizes of an installed package.
 */
public class ByteFormatter {
    private static final ByteFormatter INSTANCE = new ByteFormatter();

    public interface SizeCallback {
        void onSizeComputed(long cacheSize, long dataSize, long codeSize);
    }

    public static ByteFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Whole bytes below 1 KB ("0 B", "512 B"), else two decimals: "1.50 KB", "2.00 MB", "3.25 GB".
     */
    public String formatSize(long size) {
        // Thresholds are powers of 1024, so a value just under the next unit stays in the smaller
        // one: 1048575 bytes prints as "1024.00 KB" because %.2f rounds 1023.999. Negative sizes
        // fall into this branch and print as bytes.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024L * 1024) {
            // Locale.US fixes the decimal point, so devices whose locale uses a comma still get
            // "1.50 KB".
            return String.format(Locale.US, "%.2f KB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2f GB", size / (1024f * 1024 * 1024));
    }

    public long getTotalSize() {
        // Each call builds a new StatFs, so the figure is current as of the call.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public long getAvailableSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Calls back exactly once, on the calling thread, with zeros for sizes that can't be read:
     * InstalledAppScanThread waits for this call.
     */
    public void getPackageSize(Context context, String pkg, SizeCallback callback) {
        long cache = 0, data = 0, code = 0;
        // Below Android O no stats API is used, and all three sizes are reported as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Reading another package's stats may be refused, and an unknown package throws;
                // every such failure ends in the catch below.
                StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
                StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg,
                        Process.myUserHandle());
                cache = stats.getCacheBytes();
                data = stats.getDataBytes();
                code = stats.getAppBytes();
            } catch (Exception e) {
                // Resets all three sizes, so a value read before a later getter threw is never
                // reported.
                cache = data = code = 0;
            }
        }
        // Outside the branch, so the callback fires on every path, including old versions and
        // failures.
        callback.onSizeComputed(cache, data, code);
    }
}
