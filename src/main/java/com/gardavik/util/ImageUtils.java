package com.gardavik.util;

import android.content.Context;

import java.io.File;

public final class ImageUtils {

    public static File compressImage(Context context, String path) {
        return FileUtils.compressImage(context, path);
    }
}
