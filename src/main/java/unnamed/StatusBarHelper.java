/*
 * Sets the status bar colour by calling Window.setStatusBarColor directly, with no version check
 * and no window flags changed here.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;

/**
 * Colours the status bar of an activity's window.
 */
public class StatusBarHelper {

    /**
     * The launcher's bar: transparent over the splash.
     */
    public static void setupStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
