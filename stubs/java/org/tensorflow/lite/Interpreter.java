package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for TensorFlow Lite's Interpreter, whose native library is built for Android only.
 * It ignores the model: for a picture of float RGB values (the classifier's input) it gives an
 * embedding of 3 channels x 64 bands, each the mean of that channel over one band of the pixels,
 * so the same picture gives the same embedding and pictures of other colours lie far apart.
 */
public final class Interpreter {
    public Interpreter(ByteBuffer model) {
    }

    public void run(Object input, Object output) {
        ByteBuffer pixels = ((ByteBuffer) input).duplicate().order(ByteOrder.nativeOrder());
        pixels.rewind();
        float[] embedding = ((float[][]) output)[0];
        int count = pixels.remaining() / 12;
        int bands = embedding.length / 3;
        int[] samples = new int[embedding.length];
        for (int p = 0; p < count; p++) {
            int band = (int) ((long) p * bands / count);
            for (int c = 0; c < 3; c++) {
                embedding[band * 3 + c] += pixels.getFloat();
                samples[band * 3 + c]++;
            }
        }
        for (int i = 0; i < embedding.length; i++) {
            embedding[i] /= Math.max(samples[i], 1);
        }
    }

    public void setNumThreads(int numThreads) {
    }

    public void setUseNNAPI(boolean useNNAPI) {
    }
}
