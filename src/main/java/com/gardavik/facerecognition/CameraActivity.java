package com.gardavik.facerecognition;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardavik.cleardekho.R;
import com.gardavik.facerecognition.util.ImageUtils;

/**
 * Base of the camera screens: asks for the camera, shows the front camera's preview and turns
 * each frame into ARGB pixels for processImage. One frame is handled at a time; frames that come
 * while one is being handled, or while processingEnabled is off, are dropped.
 */
public abstract class CameraActivity extends AppCompatActivity
        implements ImageReader.OnImageAvailableListener, Camera.PreviewCallback, CameraConnectionFragment.ConnectionCallback {
    private static final int PERMISSIONS_REQUEST = 1;

    protected int previewWidth = 0;
    protected int previewHeight = 0;
    protected boolean processingEnabled = true;
    private final Integer cameraFacing = CameraCharacteristics.LENS_FACING_FRONT;
    private boolean isProcessingFrame = false;
    private int[] rgbBytes = null;
    private Runnable imageConverter;
    private Runnable postInferenceCallback;
    private Handler handler;
    private HandlerThread handlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setFragment();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setFragment();
            } else {
                Toast.makeText(this, "Camera permission is required", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void setFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new CameraConnectionFragment(this, this, getLayoutId(), getDesiredPreviewFrameSize()))
                .commit();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        handlerThread = new HandlerThread("inference");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public synchronized void onPause() {
        handlerThread.quitSafely();
        handlerThread = null;
        handler = null;
        super.onPause();
    }

    /** A legacy camera frame (NV21). */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (isProcessingFrame || !processingEnabled) {
            if (camera != null) {
                camera.addCallbackBuffer(bytes);
            }
            return;
        }
        isProcessingFrame = true;
        if (rgbBytes == null) {
            rgbBytes = new int[previewWidth * previewHeight];
        }
        imageConverter = () -> ImageUtils.convertYUV420SPToARGB8888(bytes, previewWidth, previewHeight, rgbBytes);
        postInferenceCallback = () -> {
            if (camera != null) {
                camera.addCallbackBuffer(bytes);
            }
            isProcessingFrame = false;
        };
        processImage();
    }

    /** A camera2 frame (YUV_420_888). */
    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        if (isProcessingFrame || !processingEnabled) {
            image.close();
            return;
        }
        isProcessingFrame = true;
        if (rgbBytes == null) {
            rgbBytes = new int[previewWidth * previewHeight];
        }
        Image.Plane[] planes = image.getPlanes();
        byte[][] yuvBytes = new byte[planes.length][];
        for (int i = 0; i < planes.length; i++) {
            yuvBytes[i] = new byte[planes[i].getBuffer().remaining()];
            planes[i].getBuffer().get(yuvBytes[i]);
        }
        imageConverter = () -> ImageUtils.convertYUV420ToARGB8888(yuvBytes[0], yuvBytes[1], yuvBytes[2], previewWidth,
                previewHeight, planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride(), rgbBytes);
        postInferenceCallback = () -> {
            image.close();
            isProcessingFrame = false;
        };
        processImage();
    }

    protected int[] getRgbBytes() {
        imageConverter.run();
        return rgbBytes;
    }

    protected void readyForNextImage() {
        if (postInferenceCallback != null) {
            postInferenceCallback.run();
        }
    }

    protected synchronized void runInBackground(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    protected int getScreenOrientation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_90:
                return 90;
            default:
                return 0;
        }
    }

    /** Whether the overlay also draws the raw detector boxes. */
    public boolean isDebug() {
        return false;
    }

    protected Integer getCameraFacing() {
        return cameraFacing;
    }

    protected void showFrameInfo(String frameInfo) {
        ((TextView) findViewById(R.id.frame_info)).setText(frameInfo);
    }

    protected void showCropInfo(String cropInfo) {
        ((TextView) findViewById(R.id.crop_info)).setText(cropInfo);
    }

    protected void showInference(String inferenceTime) {
        ((TextView) findViewById(R.id.inference_info)).setText(inferenceTime);
    }

    protected abstract void processImage();

    protected abstract int getLayoutId();

    protected abstract Size getDesiredPreviewFrameSize();

    protected abstract void setNumThreads(int numThreads);

    protected abstract void setUseNNAPI(boolean useNNAPI);
}
