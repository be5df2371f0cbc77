/*
 * Thin wrapper that stores booleans under a caller-chosen preferences file and key. It holds only
 * the application context, so a new instance per call costs little and keeps no activity alive.
 */
package unnamed;

import android.content.Context;

/**
 * Booleans kept in a named SharedPreferences file.
 */
public class SharedPrefHelper {
    private final Context context;

    private SharedPrefHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SharedPrefHelper getInstance(Context context) {
        return new SharedPrefHelper(context);
    }

    public boolean getBoolean(String file, String key, boolean def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public void putBoolean(String file, String key, boolean value) {
        // apply writes to disk in the background, while the new value is visible to getBoolean at
        // once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
