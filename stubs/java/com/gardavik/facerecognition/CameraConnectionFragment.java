package com.gardavik.facerecognition;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the camera (a device): it shows the screen's camera layout and, as a camera that
 * opened at the asked preview size with its sensor upright, reports that size on each resume.
 * Frames come from deliverFrame (NV21, as a legacy camera gives them).
 */
public class CameraConnectionFragment extends Fragment {
    public interface ConnectionCallback {
        void onPreviewSizeChosen(Size size, int cameraRotation);
    }

    private final ConnectionCallback callback;
    private final Camera.PreviewCallback frames;
    private final int layout;
    private final Size inputSize;

    public CameraConnectionFragment(ConnectionCallback callback, Camera.PreviewCallback frames, int layout, Size inputSize) {
        this.callback = callback;
        this.frames = frames;
        this.layout = layout;
        this.inputSize = inputSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        callback.onPreviewSizeChosen(inputSize, 0);
    }

    public void deliverFrame(byte[] nv21) {
        frames.onPreviewFrame(nv21, null);
    }
}
