package com.gardavik.facerecognition.tracking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.gardavik.facerecognition.classifier.Classifier;
import com.gardavik.facerecognition.util.BorderedText;
import com.gardavik.facerecognition.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** Keeps the faces of the last analysed frame and draws their boxes and names over the preview. */
public class MultiBoxTracker {
    private final List<Classifier.Recognition> tracked = new ArrayList<>();
    private final Paint boxPaint = new Paint();
    private final BorderedText borderedText;
    private int frameWidth;
    private int frameHeight;
    private int sensorOrientation;

    public MultiBoxTracker(Context context) {
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(10.0f);
        borderedText = new BorderedText(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics()));
    }

    public synchronized void setFrameConfiguration(int width, int height, int sensorOrientation) {
        frameWidth = width;
        frameHeight = height;
        this.sensorOrientation = sensorOrientation;
    }

    public synchronized void trackResults(List<Classifier.Recognition> results, long timestamp) {
        tracked.clear();
        tracked.addAll(results);
    }

    public synchronized void draw(Canvas canvas) {
        boolean rotated = sensorOrientation % 180 == 90;
        float scale = Math.min(canvas.getHeight() / (float) (rotated ? frameWidth : frameHeight),
                canvas.getWidth() / (float) (rotated ? frameHeight : frameWidth));
        Matrix frameToCanvas = ImageUtils.getTransformationMatrix(frameWidth, frameHeight,
                (int) (scale * (rotated ? frameHeight : frameWidth)), (int) (scale * (rotated ? frameWidth : frameHeight)),
                sensorOrientation, false);
        for (Classifier.Recognition recognition : tracked) {
            RectF box = new RectF(recognition.getLocation());
            frameToCanvas.mapRect(box);
            boxPaint.setColor(recognition.getColor());
            canvas.drawRect(box, boxPaint);
            borderedText.drawText(canvas, box.left, box.top, recognition.getTitle());
        }
    }

    public synchronized void drawDebug(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        for (Classifier.Recognition recognition : tracked) {
            canvas.drawRect(recognition.getLocation(), paint);
        }
    }
}
