package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetectorOptions; the stand-in detector has no modes to choose. */
public final class FaceDetectorOptions {
    private FaceDetectorOptions() {
    }

    public static final class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
