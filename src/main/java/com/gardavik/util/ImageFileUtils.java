package com.gardavik.util;

import android.content.Context;

import java.io.File;

public final class ImageFileUtils {

    public static File getFile(Context context, String path) {
        return FileUtils.getFile(context, path);
    }
}
