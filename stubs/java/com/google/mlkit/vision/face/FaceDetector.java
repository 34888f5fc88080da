package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's face detector: the one "face" of a picture is the box around its pixels
 * that stand out from a dark background (a channel above 64); a dark picture has none.
 */
public final class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        Rect box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (((pixel >> 16) & 0xFF) > 64 || ((pixel >> 8) & 0xFF) > 64 || (pixel & 0xFF) > 64) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        if (box != null) {
            faces.add(new Face(box));
        }
        return Tasks.forResult(faces);
    }

    public void close() {
    }
}
