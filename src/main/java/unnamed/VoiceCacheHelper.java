/*
 * Builds file paths for voice clip conversion under the "voice" folder of the external cache,
 * creating that folder on every lookup. Both path methods go through voiceDir, so they return null
 * together when there is no external cache dir, and callers must check for it.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where voice clips are converted: the playable copy and the converter's intermediate file, both
 * in the "voice" folder of the app's cache.
 */
public class VoiceCacheHelper {

    /**
     * The playable copy of the clip name, or null when there is no cache dir.
     */
    public static String getConvertedPath(Context context, String name) {
        File dir = voiceDir(context);
        // Example: name "clip1" gives .../voice/clip1.mp3, and getTempPath gives
        // .../voice/clip1.pcm beside it.
        return dir == null ? null : new File(dir, name + ".mp3").getAbsolutePath();
    }

    /**
     * The converter's intermediate file for the clip name, or null when there is no cache dir.
     */
    public static String getTempPath(Context context, String name) {
        File dir = voiceDir(context);
        return dir == null ? null : new File(dir, name + ".pcm").getAbsolutePath();
    }

    private static File voiceDir(Context context) {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            return null;
        }
        File dir = new File(cache, "voice");
        // The result of mkdirs is not checked, so a folder that already exists is fine.
        dir.mkdirs();
        return dir;
    }
}
