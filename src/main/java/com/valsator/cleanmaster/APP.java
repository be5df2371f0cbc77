/*
 * Keeps the one Application object reachable through a static reference set in onCreate, and
 * carries two mutable flags that other screens read and write. getInstance returns null until
 * onCreate has run, so static callers such as RetrofitManager depend on the application being
 * created first.
 */
package com.valsator.cleanmaster;

import android.app.Application;

/**
 * The application (manifest android:name). Holds the process-wide flags: agreed (ads may load,
 * false until the ad config sets it) and debug (set by HomeCleanActivity, consumed by
 * MainActivity.onResume).
 */
public class APP extends Application {
    private static APP instance;
    private boolean agreed = false;
    private boolean debug = false;

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
