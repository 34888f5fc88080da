/*
 * Opens a document entry the user picked. Paths ending in an image extension are shown in a
 * PhotoDialogFragment. Any other path is downloaded into the app's external "PDFs" directory on an
 * AsyncTask and then handed to a PDF viewer through a FileProvider URI. The LoadingHelper progress
 * is shown on entry and hidden on every exit path: the preview, a rejected file name, and download
 * completion. The target file name comes from the model's name and is checked to stay inside the
 * PDFs directory before any network work starts.
 */
package com.gardavik.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.ItemModels.IdNamePathModel;

import kotlin.text.StringsKt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class PdfDownloader {

    private final LoadingHelper contentManager;
    private final String[] imageExtensions = {"jpg", "png", "gif","jpeg"};

    public PdfDownloader(LoadingHelper contentManager) {
        this.contentManager = contentManager;
    }

    public final void handleDocumentClick(Context context, IdNamePathModel idNamePathModel) {
        contentManager.showProgress();
        // Matching is case-sensitive, so a path ending in "JPG" is downloaded rather than
        // previewed.
        if (StringsKt.endsWith(idNamePathModel.getPath(), imageExtensions[0], false) ||
                StringsKt.endsWith(idNamePathModel.getPath(), imageExtensions[1], false) ||
                StringsKt.endsWith(idNamePathModel.getPath(), imageExtensions[2], false) ||
                StringsKt.endsWith(idNamePathModel.getPath(), imageExtensions[3], false)) { // Image extension check
            showImagePreview(context, idNamePathModel);
        } else {
            downloadPdf(context, idNamePathModel);
        }
    }

    private void showImagePreview(Context context, IdNamePathModel idNamePathModel) {
        contentManager.hideProgress();
        // The context must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        FragmentActivity activity = (AppCompatActivity) context;
        PhotoDialogFragment newFragment = new PhotoDialogFragment();
        Bundle bundle = new Bundle();
        // TYPE is "1" for any path starting with "http", which includes "https", and "2" for every
        // other path.
        bundle.putString("TYPE", StringsKt.startsWith(idNamePathModel.getPath(), "http", false) ? "1" : "2");
        bundle.putString("PATH", idNamePathModel.getPath());
        newFragment.setArguments(bundle);
        newFragment.show(activity.getSupportFragmentManager(), "ImagePewview");
    }

    private void downloadPdf(Context context, IdNamePathModel idNamePathModel) {
        // If this returns null, isInsideDir compares against the canonical path of new File(""),
        // the process working directory.
        File externalFilesDir = context.getExternalFilesDir("PDFs");
        // A name such as "../x.pdf" resolves outside the directory; the check below rejects it
        // before any download begins.
        File extFile=new File(externalFilesDir, idNamePathModel.getName());
        if (!isInsideDir(externalFilesDir, extFile)) {
            contentManager.hideProgress();
            Toast.makeText(context, "File Download Failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        // doInBackground runs off the main thread; onPostExecute then runs on the main thread with
        // its result.
        new DownloadTask(context, extFile).execute(idNamePathModel.getPath());
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as ".../PDFs2/a.pdf" from matching
            // ".../PDFs". It also rejects a target equal to the directory itself, such as an empty
            // name.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The class is not static, so the task can reach the outer contentManager and openPdf.
     */
    public final class DownloadTask extends AsyncTask<String, Void, Boolean>{

        private final Context context;
        private final File extFile;

        public DownloadTask(Context context, File extFile) {
            this.context = context;
            this.extFile = extFile;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String pdfUrl = args[0];
            try {
                URL url = new URL(pdfUrl);
                URLConnection connection = url.openConnection();
                // Times are in milliseconds: 5 s between reads and 10 s to connect.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(10000);
                try (InputStream input = connection.getInputStream();
                     BufferedInputStream inputStream = new BufferedInputStream(input, 5 * 1024)) {
                    // An existing copy is deleted only after the input stream has opened, so a
                    // connection failure leaves the earlier file in place.
                    if (extFile.exists()) {
                        extFile.delete();
                    }
                    extFile.createNewFile();

                    try (FileOutputStream outputStream = new FileOutputStream(extFile)) {
                        byte[] data = new byte[5 * 1024];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, bytesRead);
                        }
                        outputStream.flush();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a malformed URL or a write error, yields false and the
                // failure toast.
                return false;
            }
            return true;
        }

        protected void handleResult(boolean success) {
            super.onPostExecute(success);
            contentManager.hideProgress();
            if (!success) {
                Toast.makeText(context, "File Download Failed!", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(context, "File Download Success!", Toast.LENGTH_SHORT).show();
            openPdf(context, extFile);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns only true or false, so unboxing here never sees null.
            handleResult(result);
        }
    }

    private void openPdf(Context context, File file) {
        try {
            // getUriForFile needs the file to lie under a path that this provider authority is
            // configured to share.
            Uri path = FileProvider.getUriForFile(context, "com.gardavik.cleardekho.provider", file);
            Log.e("create pdf uri path==>", "" + path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the external viewer open the content URI; without it the viewer
            // cannot read the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the application/pdf type.
            Toast.makeText(context, "There is no PDF Viewer", Toast.LENGTH_LONG).show();
        }
    }
}
