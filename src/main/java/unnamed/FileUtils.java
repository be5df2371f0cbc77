/*
 * Static helpers for the scans: name tests that match a lower-cased file name against lists of
 * extensions, and path helpers for the storage root, pattern stripping and file size. Every name
 * test goes through endsWithAny, so matching is by suffix only and a null name never matches.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * File name rules by extension (case ignored) and path helpers for the scans.
 */
public class FileUtils {
    /**
     * Each entry includes the dot, so "clip.mp3" matches but "notmp3" does not.
     */
    private static final String[] AUDIO = {".mp3", ".wav", ".amr", ".aac", ".m4a", ".flac", ".ogg", ".wma"};
    private static final String[] VIDEO = {".mp4", ".3gp", ".avi", ".mkv", ".mov", ".flv", ".wmv", ".rmvb", ".m4v", ".webm"};
    private static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] DOCUMENT = {".txt", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"};

    /**
     * The external storage root, ending in "/".
     */
    public static String getRootPath(Context context) {
        // The trailing slash lets callers append a relative folder, such as WxModel.dir, directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isAudioName(String name) {
        return endsWithAny(name, AUDIO);
    }

    public static boolean isVideoName(String name) {
        return endsWithAny(name, VIDEO);
    }

    public static boolean isImageName(String name) {
        return endsWithAny(name, IMAGE);
    }

    public static boolean isDocumentName(String name) {
        return endsWithAny(name, DOCUMENT);
    }

    /**
     * APK packages (the scans' MSG_PHOTO type).
     */
    public static boolean isApkName(String name) {
        return endsWithAny(name, new String[]{".apk"});
    }

    /**
     * Log files (the scans' MSG_LOG type).
     */
    public static boolean isLogName(String name) {
        return endsWithAny(name, new String[]{".log"});
    }

    /**
     * Drops the trailing file-pattern segment: "a/b/*.jpg" with "*.jpg" gives "a/b".
     */
    public static String resolvePattern(String path, String fileType) {
        // A path that does not end in fileType is returned unchanged, so a plain folder path
        // passes through.
        if (!path.endsWith(fileType)) {
            return path;
        }
        String dir = path.substring(0, path.length() - fileType.length());
        return dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
    }

    public static long getFileSize(String path) {
        // File.length returns 0 for a path that does not exist, so a file that has vanished counts
        // as empty instead of throwing.
        return new File(path).length();
    }

    private static boolean endsWithAny(String name, String[] extensions) {
        if (name == null) {
            return false;
        }
        // Locale.ROOT makes the lower-casing the same on every device, so "PHOTO.JPG" matches
        // ".jpg" even under a Turkish locale, where default lower-casing of "I" differs.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
