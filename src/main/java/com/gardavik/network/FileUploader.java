package com.gardavik.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.gardavik.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Multipart uploads: form fields and files, POSTed with the session's bearer token. The token a
 * caller passes is not needed, as with ApiClient.
 */
public final class FileUploader {
    private FileUploader() {
    }

    private static void writeMultipart(OutputStream out, String boundary, Map<String, String> params,
                                       String field, List<File> files) throws IOException {
        for (Map.Entry<String, String> param : params.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (File file : files) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
    }

    /**
     * Uploads one file with form fields off the main thread; the callback gets the answer's body
     * on the main thread, or null when the upload failed.
     */
    public static class FileUploadTask extends AsyncTask<Void, Void, String> {
        public interface UploadCallback {
            void onUploaded(String response);
        }

        private final String url;
        private final String filePath;
        private final Map<String, String> params;
        private final String field;
        private final UploadCallback callback;

        public FileUploadTask(Context context, String url, String filePath, Map<String, String> params,
                              String field, String token, boolean unused, UploadCallback callback) {
            this.url = url;
            this.filePath = filePath;
            this.params = params;
            this.field = field;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String boundary = "----" + System.nanoTime();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", "Bearer " + StringUtils.authToken);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    writeMultipart(out, boundary, params, field, Collections.singletonList(new File(filePath)));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    copy(in, body);
                }
                return body.toString("UTF-8");
            } catch (IOException e) {
                if (connection != null) {
                    InputStream error = connection.getErrorStream();
                    if (error != null) {
                        try {
                            error.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            callback.onUploaded(response);
        }
    }

    /**
     * A Volley request that POSTs files under the part name "file" with form fields; the answer
     * is its body as text. The int callers pass is not used.
     */
    public static class ImageUploadRequest extends Request<String> {
        private final String boundary = "----" + System.nanoTime();
        private final Response.Listener<String> listener;
        private final List<File> files;
        private final Map<String, String> params;

        public ImageUploadRequest(Response.ErrorListener errorListener, Response.Listener<String> listener,
                                  List<File> files, String url, int unused, Map<String, String> params) {
            super(Method.POST, url, errorListener);
            this.listener = listener;
            this.files = files;
            this.params = params;
        }

        public ImageUploadRequest(Response.ErrorListener errorListener, Response.Listener<String> listener,
                                  String token, List<File> files, String url, int unused, Map<String, String> params) {
            this(errorListener, listener, files, url, unused, params);
        }

        public ImageUploadRequest(int requestType, Response.ErrorListener errorListener, Response.Listener<String> listener,
                                  List<File> files, String url, int unused, Map<String, String> params) {
            this(errorListener, listener, files, url, unused, params);
        }

        @Override
        public Map<String, String> getHeaders() {
            return Collections.singletonMap("Authorization", "Bearer " + StringUtils.authToken);
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                writeMultipart(body, boundary, params, "file", files);
            } catch (IOException e) {
                // Volley hands an unchecked exception here to the error listener.
                throw new RuntimeException(e);
            }
            return body.toByteArray();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
