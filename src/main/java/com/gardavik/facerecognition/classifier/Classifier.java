package com.gardavik.facerecognition.classifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/** Face matcher: turns a face picture into an embedding and finds the nearest registered face. */
public interface Classifier {
    /**
     * One result: the nearest registered face (its name as title, "?" when none is registered)
     * with its distance; with storeExtra the picture's embedding is kept as the extra.
     */
    List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra);

    /** Registers the recognition's embedding under the name and saves the face file. */
    void register(String name, Recognition recognition, Context context);

    void unregister(String name, Context context);

    void setNumThreads(int numThreads);

    void setUseNNAPI(boolean useNNAPI);

    class Recognition {
        private final String id;
        private final String title;
        private final Float distance;
        private RectF location;
        private Integer color;
        private Object extra;
        private transient Bitmap crop;

        public Recognition(String id, String title, Float distance, RectF location) {
            this.id = id;
            this.title = title;
            this.distance = distance;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getDistance() {
            return distance;
        }

        public RectF getLocation() {
            return location;
        }

        public void setLocation(RectF location) {
            this.location = location;
        }

        public Integer getColor() {
            return color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Bitmap getCrop() {
            return crop;
        }

        public void setCrop(Bitmap crop) {
            this.crop = crop;
        }
    }

    /** A registered face as the face file keeps it. */
    class FaceData {
        private final float[][] embedding;

        public FaceData(float[][] embedding) {
            this.embedding = embedding;
        }

        public float[][] getEmbedding() {
            return embedding;
        }
    }
}
