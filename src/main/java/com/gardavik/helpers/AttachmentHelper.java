package com.gardavik.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gardavik.cleardekho.R;
import com.gardavik.listeners.FileTaskListener;
import com.gardavik.models.AttachedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos and files for a screen. The screen passes its activity results on: request 13 is the
 * camera, 14 the gallery and 15 the file picker. Without the camera permission, a capture asks for
 * it instead, with request 10 (captureImage, pickFile) or 11 (openCamera); the screen tries again
 * once it is granted.
 * <p>
 * Made with a listener, the helper takes photos for the screen: the file is made off the main
 * thread, handed to the listener's onFileReady, and then the camera opens on it. Made with a
 * module name, it keeps a list of attachments shown in the layout_attachments include (tap opens
 * a file; when editable, the add button picks a new one and a long press removes one).
 */
public class AttachmentHelper {
    private static final String AUTHORITY = "com.gardavik.cleardekho.provider";
    private static final String PENDING_FILE_KEY = "attachment_pending_file";

    public interface FileDeleteListener {
        void onFileDelete(int position);
    }

    private final Activity activity;
    private FileTaskListener listener;
    private String module;
    private final ArrayList<AttachedFile> attachments = new ArrayList<>();
    private LinearLayout listView;
    private View addButton;
    private boolean editable;
    private File pendingFile;
    private boolean busy;

    public AttachmentHelper(Activity activity, FileTaskListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public AttachmentHelper(Activity activity, String module) {
        this.activity = activity;
        this.module = module;
    }

    //region photos

    /**
     * Takes a photo into a new file named prefix + time; frontCamera asks the camera app for the
     * front camera.
     */
    public void captureImage(String prefix, boolean frontCamera) {
        capture(prefix, frontCamera, 10);
    }

    public void pickFile(String prefix) {
        captureImage(prefix, false);
    }

    public void openCamera() {
        capture(module + "_", false, 11);
    }

    /** True while the file for a photo is being made. */
    public boolean isBusy() {
        return busy;
    }

    private void capture(String prefix, boolean frontCamera, int permissionRequest) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, permissionRequest);
            return;
        }
        busy = true;
        new Thread(() -> {
            File file = newFile(prefix, ".jpg");
            activity.runOnUiThread(() -> launchCamera(file, frontCamera));
        }).start();
    }

    private void launchCamera(File file, boolean frontCamera) {
        busy = false;
        if (file == null)
            return;
        pendingFile = file;
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString(PENDING_FILE_KEY, file.getAbsolutePath()).apply();
        if (listener != null)
            listener.onFileReady(file.getAbsolutePath(), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (frontCamera)
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        activity.startActivityForResult(intent, 13);
    }

    /** A new empty file in the app's pictures folder, or null when it cannot be made. */
    private File newFile(String prefix, String suffix) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, prefix + System.currentTimeMillis() + suffix);
        try {
            folder.mkdirs();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    //endregion

    //region attachment list

    public void setup(View root, boolean editable) {
        listView = root.findViewById(R.id.ll_attachments);
        addButton = root.findViewById(R.id.iv_add_attachment);
        addButton.setOnClickListener(v -> chooseSource());
        setAttachments(editable, new ArrayList<>());
    }

    public void attachTo(View root, boolean editable) {
        setup(root, editable);
    }

    public void setAttachments(boolean editable, List<AttachedFile> files) {
        this.editable = editable;
        addButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        attachments.clear();
        attachments.addAll(files);
        showAttachments();
    }

    public boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    public ArrayList<AttachedFile> getAttachments() {
        return attachments;
    }

    public void openGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 14);
    }

    public void openFilePicker() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE), 15);
    }

    /** Copies the picked gallery image or file into the app's pictures folder and lists it. */
    public void onFilePicked(Intent data) {
        ContentResolver resolver = activity.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(data.getData()));
        File file = newFile(module + "_", extension == null ? "" : "." + extension);
        if (file == null)
            return;
        try (InputStream in = resolver.openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            file.delete();
            return;
        }
        add(file);
    }

    public void onCameraCaptured() {
        if (pendingFile == null) {
            String path = activity.getPreferences(Activity.MODE_PRIVATE).getString(PENDING_FILE_KEY, null);
            if (path == null)
                return;
            pendingFile = new File(path);
        }
        add(pendingFile);
    }

    private void add(File file) {
        attachments.add(new AttachedFile(file.getName(), file.getAbsolutePath(), module));
        showAttachments();
    }

    private void chooseSource() {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"Camera", "Gallery", "File"}, (dialog, which) -> {
                    if (which == 0)
                        openCamera();
                    else if (which == 1)
                        openGallery();
                    else
                        openFilePicker();
                })
                .show();
    }

    private void showAttachments() {
        listView.removeAllViews();
        for (AttachedFile file : attachments) {
            TextView row = new TextView(activity);
            row.setPadding(0, 16, 0, 16);
            row.setText(file.getName());
            row.setOnClickListener(v -> open(file));
            if (editable) {
                row.setOnLongClickListener(v -> {
                    attachments.remove(file);
                    showAttachments();
                    return true;
                });
            }
            listView.addView(row);
        }
    }

    /** Opens a server file by its URL and a local one through the app's file provider. */
    private void open(AttachedFile file) {
        String path = file.getPath();
        Uri uri = path.startsWith("http") ? Uri.parse(path) : FileProvider.getUriForFile(activity, AUTHORITY, new File(path));
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), file.getName()));
    }

    //endregion
}
