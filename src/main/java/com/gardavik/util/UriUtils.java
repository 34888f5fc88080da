package com.gardavik.util;

import android.content.Context;
import android.net.Uri;

public final class UriUtils {

    public static String getPath(Uri uri, Context context) {
        return FileUtils.getFilePath(uri, context);
    }
}
