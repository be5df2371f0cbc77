/*
 * Single shared cached thread pool: a task runs at once on an idle thread or a new one, with no
 * limit on the number of threads, and the shown code never shuts the pool down.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background pool.
 */
public class ThreadHelper {
    private static final ThreadHelper INSTANCE = new ThreadHelper();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadHelper getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
