package com.gardavik.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.gardavik.activities.MediaImageActivity;
import com.gardavik.models.AttachedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class FileUtils {
    /**
     * An absolute path stands as it is; a relative one lies in the app's external files folder.
     */
    public static File getFile(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getExternalFilesDir(null), path);
    }

    /** An absolute path stands as it is; a relative one lies in the folder given. */
    public static File getFile(File folder, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(folder, path);
    }

    public static File getUploadFile(Context context, String path) {
        return getFile(context, path);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String getFileRealName(String path) {
        return getFileName(path);
    }

    /** Shows an attached photo full screen; module names where it was attached. */
    public static Intent createFileIntent(Context context, String module, AttachedFile file) {
        return new Intent(context, MediaImageActivity.class)
                .putExtra("FILE_FROM", module)
                .putExtra("FILE_NAME", file.getName())
                .putExtra("FILE_PATH", file.getPath())
                .putExtra("EXTRA_FILE_INFO", file.getType());
    }

    public static void deleteFiles(List<File> files) {
        for (File file : files)
            file.delete();
    }

    /**
     * The path of the picked or captured content (see DateUtils.getPath); null when it cannot be
     * read.
     */
    public static String getFilePath(Uri uri, Context context) {
        String path = DateUtils.getPath(uri, context);
        return path.isEmpty() ? null : path;
    }

    public static String getImagePath(Uri uri, Context context) {
        return getFilePath(uri, context);
    }

    /**
     * Writes the image as a JPEG of at most 1280 px a side, under the same name in the app's
     * Pictures folder. An image that cannot be decoded or written comes back as it is.
     */
    public static File compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File source = new File(path);
        if (bitmap == null)
            return source;
        File target = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), source.getName());
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
    }
}
