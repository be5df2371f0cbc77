/*
 * Each call makes a new Handler on the main looper and posts to it, so the runnable runs later on
 * the main thread even when called from that thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main looper.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
