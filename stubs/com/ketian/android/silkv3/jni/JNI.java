// Stand-in for the native voice-clip decoder (silk to playable audio): copies the clip as it is.
package com.ketian.android.silkv3.jni;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class JNI {
    private JNI() {
    }

    /** Writes target from source; temp is the decoder's intermediate file and is not needed here. */
    public static void convert(String source, String target, String temp) {
        File out = new File(target);
        File dir = out.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            Files.copy(new File(source).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            out.delete();
        }
    }
}
