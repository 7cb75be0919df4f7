/*
 * Static file helpers. The files and cache directories come from the shared activity, so they need
 * MainActivity.onCreate to have run. Both copy methods swallow IO failures, so callers get no
 * error and must check the target themselves.
 */
package com.alsator.p865.globals;

import android.content.Context;

import com.alsator.p865.MainActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Globals {
    /**
     * Copies the asset named like the file into the file; nothing when there is no such asset.
     */
    public static void copyAssetToFile(File file, Context context) {
        // The asset is looked up by the target's file name alone. For example, a target of
        // .../project/data.xml reads the asset "data.xml". try-with-resources closes the stream.
        try (InputStream input = context.getAssets().open(file.getName())) {
            FileUtils.copyInputStreamToFile(input, file);
        }
        catch (IOException ex) {
            // no bundled asset of that name
        }
    }

    public static File directoryFiles() {
        return MainActivity.getSharedActivity().getFilesDir();
    }

    public static File directoryCache() {
        return MainActivity.getSharedActivity().getCacheDir();
    }

    /**
     * Copies a file; nothing is written when the source can't be read.
     */
    public static void copy(File source, File target) {
        try {
            // The target's parent directories are created by the library call if needed. On
            // failure the target is left as it was.
            FileUtils.copyFile(source, target);
        }
        catch (IOException ex) {
            // the source is missing
        }
    }
}
