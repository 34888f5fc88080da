package com.gardavik.facerecognition.classifier;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.gardavik.constants.AppConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.tensorflow.lite.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The face matcher: a TensorFlow Lite face-embedding model (192 values per face) and the
 * registered faces of the face file RapidModel/Images.txt (a serialized String holding the JSON of
 * a map from employee code to FaceData), matched by Euclidean distance.
 */
public class ClassifierFactory implements Classifier {
    private static final int OUTPUT_SIZE = 192;
    private static final float IMAGE_MEAN = 128.0f;
    private static final float IMAGE_STD = 128.0f;
    private static final Type FACE_MAP = new TypeToken<HashMap<String, FaceData>>() {
    }.getType();

    private final Interpreter tfLite;
    private final int inputSize;
    private final boolean isQuantized;
    private final int[] intValues;
    private final ByteBuffer imgData;
    private final File faceFile;
    private final HashMap<String, FaceData> registered;

    private ClassifierFactory(Interpreter tfLite, int inputSize, boolean isQuantized, File faceFile) throws IOException {
        this.tfLite = tfLite;
        this.inputSize = inputSize;
        this.isQuantized = isQuantized;
        this.faceFile = faceFile;
        intValues = new int[inputSize * inputSize];
        imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * (isQuantized ? 1 : 4));
        imgData.order(ByteOrder.nativeOrder());
        registered = faceFile.exists() ? readFaces(faceFile) : new HashMap<>();
    }

    /**
     * Loads the model from the assets and the registered faces from the face file. The label file
     * and the caller type are not needed for faces: names come from the registered faces.
     */
    public static Classifier create(AssetManager assets, String modelFile, String labelFile, int inputSize,
                                    boolean isQuantized, Context context, String callerType) throws IOException {
        ByteBuffer model;
        try (InputStream in = assets.open(modelFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            byte[] bytes = out.toByteArray();
            model = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            model.put(bytes, 0, bytes.length).rewind();
        }
        return new ClassifierFactory(new Interpreter(model), inputSize, isQuantized,
                new File(context.getExternalFilesDir("RapidModel"), AppConstants.imagesFileName));
    }

    private static HashMap<String, FaceData> readFaces(File file) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            HashMap<String, FaceData> faces = new Gson().fromJson((String) in.readObject(), FACE_MAP);
            return faces != null ? faces : new HashMap<>();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    private void saveFaces() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(faceFile))) {
            out.writeObject(new Gson().toJson(registered, FACE_MAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra) {
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        imgData.rewind();
        for (int pixel : intValues) {
            int[] channels = {(pixel >> 16) & 0xFF, (pixel >> 8) & 0xFF, pixel & 0xFF};
            for (int channel : channels) {
                if (isQuantized) {
                    imgData.put((byte) channel);
                } else {
                    imgData.putFloat((channel - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }
        float[][] embeddings = new float[1][OUTPUT_SIZE];
        tfLite.run(imgData, embeddings);

        String name = "?";
        float nearest = Float.MAX_VALUE;
        for (Map.Entry<String, FaceData> face : registered.entrySet()) {
            float[] known = face.getValue().getEmbedding()[0];
            float sum = 0;
            for (int i = 0; i < known.length; i++) {
                float diff = embeddings[0][i] - known[i];
                sum += diff * diff;
            }
            float distance = (float) Math.sqrt(sum);
            if (distance < nearest) {
                nearest = distance;
                name = face.getKey();
            }
        }
        Recognition recognition = new Recognition("0", name, nearest, new RectF());
        if (storeExtra) {
            recognition.setExtra(embeddings);
        }
        List<Recognition> results = new ArrayList<>();
        results.add(recognition);
        return results;
    }

    @Override
    public void register(String name, Recognition recognition, Context context) {
        registered.put(name, new FaceData((float[][]) recognition.getExtra()));
        saveFaces();
    }

    @Override
    public void unregister(String name, Context context) {
        registered.remove(name);
        saveFaces();
    }

    @Override
    public void setNumThreads(int numThreads) {
        tfLite.setNumThreads(numThreads);
    }

    @Override
    public void setUseNNAPI(boolean useNNAPI) {
        tfLite.setUseNNAPI(useNNAPI);
    }
}
