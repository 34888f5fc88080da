package com.gardavik.facerecognition.util;

import android.graphics.Matrix;

/** Camera frame conversions and the frame-to-crop transform. */
public final class ImageUtils {
    private static final int MAX_CHANNEL_VALUE = 262143;

    private ImageUtils() {
    }

    private static int yuv2rgb(int y, int u, int v) {
        y = Math.max(y - 16, 0);
        u -= 128;
        v -= 128;
        int y1192 = 1192 * y;
        int r = Math.min(Math.max(y1192 + 1634 * v, 0), MAX_CHANNEL_VALUE);
        int g = Math.min(Math.max(y1192 - 833 * v - 400 * u, 0), MAX_CHANNEL_VALUE);
        int b = Math.min(Math.max(y1192 + 2066 * u, 0), MAX_CHANNEL_VALUE);
        return 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
    }

    /** An NV21 frame (the legacy camera's format: Y plane, then interleaved V/U at half size) to ARGB. */
    public static void convertYUV420SPToARGB8888(byte[] input, int width, int height, int[] output) {
        int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                if ((i & 1) == 0) {
                    v = 0xff & input[uvp++];
                    u = 0xff & input[uvp++];
                }
                output[yp] = yuv2rgb(0xff & input[yp], u, v);
            }
        }
    }

    /** A camera2 YUV_420_888 frame, given as its three planes with their strides, to ARGB. */
    public static void convertYUV420ToARGB8888(byte[] yData, byte[] uData, byte[] vData, int width, int height,
                                               int yRowStride, int uvRowStride, int uvPixelStride, int[] out) {
        int yp = 0;
        for (int j = 0; j < height; j++) {
            int pY = yRowStride * j;
            int pUV = uvRowStride * (j >> 1);
            for (int i = 0; i < width; i++) {
                int uvOffset = pUV + (i >> 1) * uvPixelStride;
                out[yp++] = yuv2rgb(0xff & yData[pY + i], 0xff & uData[uvOffset], 0xff & vData[uvOffset]);
            }
        }
    }

    /**
     * Maps a frame onto a destination of another size, rotated by a multiple of 90 degrees about
     * its centre; with maintainAspectRatio both axes get the larger scale.
     */
    public static Matrix getTransformationMatrix(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                 int applyRotation, boolean maintainAspectRatio) {
        Matrix matrix = new Matrix();
        if (applyRotation != 0) {
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }
        boolean transpose = (Math.abs(applyRotation) + 90) % 180 == 0;
        int inWidth = transpose ? srcHeight : srcWidth;
        int inHeight = transpose ? srcWidth : srcHeight;
        if (inWidth != dstWidth || inHeight != dstHeight) {
            float scaleX = dstWidth / (float) inWidth;
            float scaleY = dstHeight / (float) inHeight;
            if (maintainAspectRatio) {
                float scale = Math.max(scaleX, scaleY);
                matrix.postScale(scale, scale);
            } else {
                matrix.postScale(scaleX, scaleY);
            }
        }
        if (applyRotation != 0) {
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }
        return matrix;
    }
}
