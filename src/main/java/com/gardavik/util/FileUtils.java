package com.gardavik.util;

import android.content.Context;

import java.io.File;

public final class FileUtils {

    /**
     * An absolute path stands as it is; a relative one lies in the app's external files folder.
     */
    public static File getFile(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getExternalFilesDir(null), path);
    }
}
