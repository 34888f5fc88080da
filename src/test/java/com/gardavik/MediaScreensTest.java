package com.gardavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardavik.activities.MaintenanceActivity;
import com.gardavik.activities.MediaImageActivity;
import com.gardavik.activities.MediaVideoActivity;
import com.gardavik.activities.MediaWebViewActivity;
import com.gardavik.activities.WebViewActivity;
import com.gardavik.cleardekho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.gardavik.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewers: each opens from the extras its openers put and shows what they name.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void webViewLoadsThePageUnderItsName() {
        Intent intent = new Intent(context(), WebViewActivity.class)
                .putExtra("FILE_NAME", "Privacy Policy").putExtra("FILE_PATH", "http://api.example:81/privacy.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("Privacy Policy", title(activity));
        assertEquals("http://api.example:81/privacy.html", shadowOf((WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void mediaWebViewPrefersTheExtraTitleAndCancelsOnBack() {
        Intent intent = new Intent(context(), MediaWebViewActivity.class)
                .putExtra("FILE_NAME", "bill.pdf").putExtra("EXTRA_FILE_INFO", "Fuel bill").putExtra("FILE_PATH", "http://api.example:81/bill.pdf");
        MediaWebViewActivity activity = Robolectric.buildActivity(MediaWebViewActivity.class, intent).setup().get();

        assertEquals("Fuel bill", title(activity));
        assertEquals("http://api.example:81/bill.pdf", shadowOf((WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaImageShowsALocalFile() throws Exception {
        File file = new File(context().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context(), MediaImageActivity.class)
                .putExtra("FILE_FROM", "COMMENTS").putExtra("FILE_NAME", "photo.png").putExtra("FILE_PATH", "photo.png");
        MediaImageActivity activity = Robolectric.buildActivity(MediaImageActivity.class, intent).setup().get();

        assertEquals("photo.png", title(activity));
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loadingContentHorizontal).getVisibility());
    }

    @Test
    public void mediaVideoPlaysThePathGiven() {
        Intent intent = new Intent(context(), MediaVideoActivity.class).putExtra("extra_video_path", "/sdcard/clip.mp4");
        MediaVideoActivity activity = Robolectric.buildActivity(MediaVideoActivity.class, intent).setup().get();

        assertEquals("/sdcard/clip.mp4", shadowOf((VideoView) activity.findViewById(R.id.vv_chat_video)).getVideoPath());
    }

    @Test
    public void maintenanceShowsItsTitleAndGoesBack() {
        MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();

        assertEquals("Maintenance", title(activity));
        activity.findViewById(R.id.iv_toolbar_back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
